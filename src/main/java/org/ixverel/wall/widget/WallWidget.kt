/*
 * Shows the newest message of one wall in a home-screen widget, using each widget instance's own
 * Preferences store as the only data source. configureWidget records which wall the widget
 * follows, redraws the widget and asks WallWidgetWorker for a fetch. The message keys are read
 * back through currentState by the parameterless WallWidgetContent, which passes them to the
 * parameterised WallWidgetContent. That composable loads the background with Coil, blurred for the
 * secret theme, and paints "draw:" content into a bitmap off the main thread. Both images start as
 * null and appear on a later recomposition. A tap anywhere opens MainActivity with the group wall
 * id, or 0 for personal walls.
 */
package org.ixverel.wall.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmapOrNull
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.action.ActionParameters
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.background
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import coil3.SingletonImageLoader
import coil3.asDrawable
import coil3.request.ImageRequest
import coil3.request.bitmapConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.ixverel.wall.MainActivity

class WallWidget : GlanceAppWidget() {

    /**
     * Each widget instance gets its own Preferences file, so two widgets can follow different
     * walls; updateAppWidgetState writes it and currentState reads it.
     */
    override val stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Nothing is loaded here; all data comes from this widget's stored Preferences inside
        // WallWidgetContent.
        provideContent { GlanceTheme { WallWidgetContent() } }
    }

    companion object {
        /**
         * Personal walls keep the defaults 0 and "", which WallWidgetContent treats as not a group
         * even though the type string is stored.
         */
        suspend fun configureWidget(
            context: Context,
            glanceId: GlanceId,
            wallType: String,
            groupWallId: Long = 0,
            groupWallName: String = "",
        ) {
            // The copy keeps the message keys already stored, so the widget keeps showing the
            // previous message until those keys are replaced.
            updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { prefs ->
                prefs.toMutablePreferences().apply {
                    this[WALL_TYPE_KEY] = wallType
                    // Always written, so switching a widget from a group to a personal wall resets
                    // the id to 0 instead of leaving the old group id.
                    this[GROUP_WALL_ID_KEY] = groupWallId
                    this[GROUP_WALL_NAME_KEY] = groupWallName
                }
            }
            // Redraws from the state written just above, so the new label and click target show
            // before any new message arrives.
            WallWidget().update(context, glanceId)
            // Fetch the chosen wall's newest message now instead of at the next periodic run.
            WallWidgetWorker.updateNow(context)
        }
    }
}

// DataStore keys
val WALL_TYPE_KEY = stringPreferencesKey("wall_type")
val GROUP_WALL_ID_KEY = longPreferencesKey("group_wall_id")
val GROUP_WALL_NAME_KEY = stringPreferencesKey("group_wall_name")

/**
 * Message fields; missing colors fall back to black background and white text in
 * WallWidgetContent.
 */
val WALL_SENDER_KEY = stringPreferencesKey("wall_sender")
val WALL_BACKGROUND_URL_KEY = stringPreferencesKey("wall_background_url")
val WALL_CONTENT_KEY = stringPreferencesKey("wall_content")
val WALL_BG_COLOR_KEY = stringPreferencesKey("wall_bg_color")
val WALL_FONT_COLOR_KEY = stringPreferencesKey("wall_font_color")
val WALL_REACTION_KEY = stringPreferencesKey("wall_reaction")
/**
 * Seconds since the epoch, because formatTimestamp compares it with currentTimeMillis divided by
 * 1000.
 */
val WALL_TIMESTAMP_KEY = longPreferencesKey("wall_timestamp")
val WALL_SENDER_PROFILE_URL_KEY = stringPreferencesKey("wall_sender_profile_url")
val WALL_MEDIA_TYPE_KEY = stringPreferencesKey("wall_media_type")
/**
 * The value "secret" hides the message text and blurs the background image.
 */
val WALL_THEME_KEY = stringPreferencesKey("wall_theme")

// Click parameter: MainActivity opens this group wall when it is above 0
val GROUP_WALL_ID_PARAM = ActionParameters.Key<Long>("group_wall_id")

/**
 * Reads hex digits after an optional "#", and the masks keep only the low 24 bits, so any alpha
 * byte is dropped and the color is always opaque. For example, "#FF8000" gives red 1.0, green
 * 128/255 ≈ 0.5 and blue 0. Empty or non-hex input gives black.
 */
fun parseHexColor(hex: String): Color {
    val argb = hex.removePrefix("#").toLongOrNull(16) ?: return Color.Black
    return Color(
        red = ((argb shr 16) and 0xFF).toInt() / 255f,
        green = ((argb shr 8) and 0xFF).toInt() / 255f,
        blue = (argb and 0xFF).toInt() / 255f
    )
}

// Each stroke: points, ARGB color, stroke width
private fun parseDrawingStrokesForWidget(data: String): List<Triple<List<Pair<Float, Float>>, Int, Float>> {
    // Strokes are separated by "|" and each is "color:width:points", with points written as
    // "x,y;x,y". For example, "#FF0000:4:0,0;10,10" yields one red stroke 4 px wide from (0,0) to
    // (10,10). Blank data yields no strokes.
    if (data.isBlank()) return emptyList()
    return data.split("|").mapNotNull { strokeStr ->
        val parts = strokeStr.split(":")
        // Fields after the third are ignored; fewer than three drops only this stroke.
        if (parts.size < 3) return@mapNotNull null
        // The alpha is forced to 255 whatever the hex holds; an unparseable color drops the whole
        // stroke.
        val colorArgb = parts[0].removePrefix("#").toLongOrNull(16)?.let { argb ->
            android.graphics.Color.argb(255, ((argb shr 16) and 0xFF).toInt(), ((argb shr 8) and 0xFF).toInt(), (argb and 0xFF).toInt())
        } ?: return@mapNotNull null
        // A bad width does not drop the stroke; it falls back to 8 px.
        val strokeWidth = parts[1].toFloatOrNull() ?: 8f
        val points = parts[2].split(";").mapNotNull { pointStr ->
            val xy = pointStr.split(",")
            // Malformed points are skipped one by one, and the remaining points are still joined,
            // so a bad point shortens the line rather than breaking it.
            if (xy.size != 2) return@mapNotNull null
            val x = xy[0].toFloatOrNull() ?: return@mapNotNull null
            val y = xy[1].toFloatOrNull() ?: return@mapNotNull null
            Pair(x, y)
        }
        // At least two valid points are needed for a line segment; single-point strokes are
        // dropped.
        if (points.size < 2) return@mapNotNull null
        Triple(points, colorArgb, strokeWidth)
    }
}

/**
 * Point coordinates are used directly as pixels on a fixed 1000×600 canvas, so anything outside
 * that range is clipped. RGB_565 uses 2 bytes per pixel with no alpha, which is 1000×600×2 = 1.2
 * MB. Filling with bgColor makes the drawing blend into the widget background.
 */
private fun renderDrawingToBitmap(content: String, bgColor: Color): Bitmap {
    val strokesData = content.removePrefix("draw:")
    val w = 1000
    val h = 600
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
    val canvas = Canvas(bitmap)
    // Compose components run from 0 to 1 and are scaled to 0–255, truncating, so 0.5 becomes 127.
    canvas.drawColor(android.graphics.Color.rgb((bgColor.red * 255).toInt(), (bgColor.green * 255).toInt(), (bgColor.blue * 255).toInt()))

    // One Paint is shared by every stroke; color and width are reset before each path is drawn.
    val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    parseDrawingStrokesForWidget(strokesData).forEach { (points, color, strokeWidth) ->
        paint.color = color
        paint.strokeWidth = strokeWidth
        val path = Path()
        // The first point starts the path and each later point adds a straight segment to it.
        points.forEachIndexed { index, (x, y) ->
            if (index == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, paint)
    }

    return bitmap
}

/**
 * Integer division rounds the age down to whole units: 7199 s gives "1h ago" and 90000 s gives "1d
 * ago". A timestamp in the future makes diff negative, which counts as "just now".
 */
private fun formatTimestamp(epochSeconds: Long): String {
    val now = System.currentTimeMillis() / 1000
    val diff = now - epochSeconds

    return when {
        diff < 60 -> "just now"
        diff < 3600 -> "${diff / 60}m ago"
        diff < 86400 -> "${diff / 3600}h ago"
        diff < 604800 -> "${diff / 86400}d ago"
        else -> "${diff / 604800}w ago"
    }
}

/**
 * Reads what WallWidgetWorker and configureWidget stored for this widget. The worker stores "" for
 * a missing image, reaction, media type or theme.
 */
@Composable
private fun WallWidgetContent() {
    val prefs = currentState<Preferences>()
    // A missing id reads as 0, which counts as no group.
    val groupWallId = prefs[GROUP_WALL_ID_KEY] ?: 0L
    // Both conditions are needed: a stored group name is ignored unless the type is "group" and
    // the id is positive, so such widgets show no label and open the personal wall.
    val isGroup = prefs[WALL_TYPE_KEY] == "group" && groupWallId > 0L
    WallWidgetContent(
        sender = prefs[WALL_SENDER_KEY],
        content = prefs[WALL_CONTENT_KEY],
        bgColor = parseHexColor(prefs[WALL_BG_COLOR_KEY] ?: "#000000"),
        fontColor = parseHexColor(prefs[WALL_FONT_COLOR_KEY] ?: "#FFFFFF"),
        label = if (isGroup) prefs[GROUP_WALL_NAME_KEY] else null,
        backgroundImageUrl = prefs[WALL_BACKGROUND_URL_KEY]?.ifEmpty { null },
        reaction = prefs[WALL_REACTION_KEY],
        timestamp = prefs[WALL_TIMESTAMP_KEY],
        mediaType = prefs[WALL_MEDIA_TYPE_KEY],
        theme = prefs[WALL_THEME_KEY],
        groupWallId = if (isGroup) groupWallId else 0L
    )
}

/**
 * Shows either a message card or, when no sender is stored, only the label or "Wall". Both bitmaps
 * start as null and are filled by LaunchedEffect, so the first frame appears without them and a
 * recomposition adds them.
 */
@Composable
private fun WallWidgetContent(
    sender: String?,
    content: String?,
    bgColor: Color,
    fontColor: Color,
    label: String?,
    backgroundImageUrl: String? = null,
    reaction: String? = null,
    timestamp: Long? = null,
    mediaType: String? = null,
    theme: String? = null,
    groupWallId: Long = 0L
) {
    val context = LocalContext.current
    val isSecret = theme == "secret"
    // Keyed on the same values as the LaunchedEffect below, so a new URL or theme clears the old
    // bitmap before the reload starts.
    val backgroundBitmap = remember(backgroundImageUrl, isSecret) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(backgroundImageUrl, isSecret) {
        // A failed load yields null, and then no background image is drawn.
        backgroundBitmap.value = backgroundImageUrl?.let { context.getImage(it, blur = isSecret) }
    }

    val isDrawing = content?.startsWith("draw:") == true
    // A drawing is rendered only when content starts with "draw:"; any other content leaves this
    // null.
    val drawingBitmap = remember(content) { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(content) {
        if (isDrawing && content != null) {
            // Drawing into the large bitmap is CPU work, so it runs on Dispatchers.Default rather
            // than the composition thread.
            drawingBitmap.value = withContext(Dispatchers.Default) {
                renderDrawingToBitmap(content, bgColor)
            }
        }
    }

    Box(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(ColorProvider(bgColor))
            .clickable(actionStartActivity<MainActivity>(actionParametersOf(GROUP_WALL_ID_PARAM to groupWallId))),
        contentAlignment = Alignment.Center
    ) {
        // Added first so the message column is layered above it, cropped to fill the widget.
        backgroundBitmap.value?.let { bitmap ->
            Image(
                provider = ImageProvider(bitmap),
                contentDescription = null,
                modifier = GlanceModifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
        // A null sender means no message has been stored for this widget yet.
        if (sender != null) {
            Column(
                modifier = GlanceModifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (label != null) {
                    Text(
                        text = label,
                        style = TextStyle(
                            color = ColorProvider(fontColor.copy(alpha = 0.5f)),
                            fontSize = 10.sp
                        )
                    )
                    Spacer(modifier = GlanceModifier.height(4.dp))
                }

                // Checks run in a fixed order: drawing content first, then the AUDIO and VIDEO
                // media types, then plain text. A drawing shows nothing here until its bitmap is
                // ready.
                if (isDrawing) {
                    drawingBitmap.value?.let { bitmap ->
                        Image(
                            provider = ImageProvider(bitmap),
                            contentDescription = "Drawing",
                            modifier = GlanceModifier.fillMaxWidth(),
                            contentScale = ContentScale.Fit
                        )
                        Spacer(modifier = GlanceModifier.height(12.dp))
                    }
                } else if (mediaType == "AUDIO") {
                    // Audio and video messages show a fixed label instead of their content.
                    Text(
                        text = "\uD83C\uDFB5 Audio message",
                        style = TextStyle(
                            color = ColorProvider(fontColor),
                            fontSize = 20.sp,
                            textAlign = androidx.glance.text.TextAlign.Center
                        )
                    )
                    Spacer(modifier = GlanceModifier.height(12.dp))
                } else if (mediaType == "VIDEO") {
                    Text(
                        text = "\uD83C\uDFA5 Video message",
                        style = TextStyle(
                            color = ColorProvider(fontColor),
                            fontSize = 20.sp,
                            textAlign = androidx.glance.text.TextAlign.Center
                        )
                    )
                    Spacer(modifier = GlanceModifier.height(12.dp))
                } else {
                    // Blank text adds nothing here, but the sender pill below is still shown.
                    if (!content.isNullOrBlank()) {
                        Text(
                            text = if (isSecret) "\uD83D\uDD12" else content,
                            style = TextStyle(
                                color = ColorProvider(fontColor),
                                fontSize = 28.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = androidx.glance.text.TextAlign.Center
                            )
                        )
                        Spacer(modifier = GlanceModifier.height(12.dp))
                    }
                }

                // The pill uses the font color at 15% alpha and is shown whenever there is a
                // sender.
                Box(
                    modifier = GlanceModifier
                        .background(ColorProvider(fontColor.copy(alpha = 0.15f)))
                        .padding(horizontal = 16.dp, vertical = 6.dp)
                        .cornerRadius(50.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "from $sender",
                        style = TextStyle(
                            color = ColorProvider(fontColor),
                            fontSize = 14.sp
                        )
                    )
                }

                // A missing or zero timestamp hides the age line.
                if (timestamp != null && timestamp > 0) {
                    Spacer(modifier = GlanceModifier.height(6.dp))
                    Text(
                        text = formatTimestamp(timestamp),
                        style = TextStyle(
                            color = ColorProvider(fontColor.copy(alpha = 0.5f)),
                            fontSize = 11.sp
                        )
                    )
                }

                // Stored reactions are shown as-is, and an empty string hides them.
                if (!reaction.isNullOrEmpty()) {
                    Spacer(modifier = GlanceModifier.height(8.dp))
                    Text(
                        text = reaction,
                        style = TextStyle(
                            fontSize = 28.sp
                        )
                    )
                }
            }
        } else {
            // The placeholder text is always white on the stored background, which is black by
            // default; the label appears only for group widgets.
            Text(
                text = label ?: "Wall",
                style = TextStyle(
                    color = ColorProvider(Color.White),
                    fontSize = 16.sp
                )
            )
        }
    }
}

/**
 * Asks Coil's singleton loader for an image fill-scaled to 600×600 in RGB_565, which halves memory
 * against ARGB_8888. Setting force turns off both the memory and disk caches. The result is null
 * for any non-success result or when the drawable can't become a bitmap.
 */
private suspend fun Context.getImage(url: String, force: Boolean = false, blur: Boolean = false): Bitmap? {
    val request = ImageRequest.Builder(this)
        .data(url)
        .size(600, 600)
        .scale(coil3.size.Scale.FILL)
        .bitmapConfig(Bitmap.Config.RGB_565)
    if (force) {
        request.memoryCachePolicy(coil3.request.CachePolicy.DISABLED)
        request.diskCachePolicy(coil3.request.CachePolicy.DISABLED)
    }

    val result = SingletonImageLoader.get(this).execute(request.build())
    val raw = (result as? coil3.request.SuccessResult)?.image
        ?.asDrawable(resources)
        ?.toBitmapOrNull() ?: return null

    if (!blur) return raw

    // Cheap blur: downscale, then scale back up
    val small = Bitmap.createScaledBitmap(raw, raw.width / 8, raw.height / 8, true)
    return Bitmap.createScaledBitmap(small, raw.width, raw.height, true)
}
