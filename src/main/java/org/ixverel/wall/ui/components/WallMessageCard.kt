/*
 * Renders one wall message as a Material card whose body is a drawing, an audio or video player,
 * or themed text, with sender details, a relative timestamp and an optional reaction underneath.
 * Colours come from hex strings in the message, and the theme string picks a text effect, a
 * wrapper for drawings, a UV overlay or a secret-reveal container around the whole body. A message
 * with a background image shows a 140dp crop by default. A tap calls onTap, and the caller can
 * pass isExpanded back to show the full image, with the height change animated. The drawing
 * replays point by point from a LaunchedEffect, and the Canvas redraws from a shared counter of
 * revealed points.
 */
package org.ixverel.wall.ui.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlin.time.Clock
import kotlinx.coroutines.delay
import org.ixverel.wall.messageeffects.AuroraRevealEffect
import org.ixverel.wall.messageeffects.BlackHoleEffect
import org.ixverel.wall.messageeffects.DrawingEffectWrapper
import org.ixverel.wall.messageeffects.FireBurnEffect
import org.ixverel.wall.messageeffects.FortuneCookieEffect
import org.ixverel.wall.messageeffects.GlitchEffect
import org.ixverel.wall.messageeffects.HologramEffect
import org.ixverel.wall.messageeffects.LightningEffect
import org.ixverel.wall.messageeffects.MatrixRainEffect
import org.ixverel.wall.messageeffects.MorseCodeEffect
import org.ixverel.wall.messageeffects.NeonSignEffect
import org.ixverel.wall.messageeffects.PolaroidRevealText
import org.ixverel.wall.messageeffects.ScrambleDecodeEffect
import org.ixverel.wall.messageeffects.SecretRevealContainer
import org.ixverel.wall.messageeffects.TimeLockEffect
import org.ixverel.wall.messageeffects.TypewriterEffect
import org.ixverel.wall.messageeffects.UVLightOverlay
import org.ixverel.wall.messageeffects.VestaboardText
import org.ixverel.wall.messageeffects.WatercolorText
import org.ixverel.wall.ui.model.WallMessageUiState

/**
 * Drops one leading "#", reads the rest as base-16, and keeps only the low three bytes as red,
 * green and blue at full opacity; for example "#FF8000" gives red 1.0, green 128/255 ≈ 0.502 and
 * blue 0. Any higher bytes are ignored, so an eight-digit value is read by its last six digits.
 */
private fun parseHexColor(hex: String): Color {
    val clean = hex.removePrefix("#")
    val value = clean.toLongOrNull(16)
    return if (value != null) {
        Color(
            red = ((value shr 16) and 0xFF).toInt() / 255f,
            green = ((value shr 8) and 0xFF).toInt() / 255f,
            blue = (value and 0xFF).toInt() / 255f
        )
    } else {
        // Text that does not parse as base-16 falls back to opaque black instead of failing.
        Color.Black
    }
}

/**
 * One decoded freehand stroke. The points are used as Canvas coordinates exactly as stored, and
 * strokeWidth is passed straight to the Stroke style.
 */
private data class DecodedStroke(
    val points: List<Pair<Float, Float>>,
    val color: Color,
    val strokeWidth: Float
)

/**
 * Decodes strokes separated by "|", each written as "color:width:points", where points are "x,y"
 * pairs joined by ";". For example, "#FF0000:4:0,0;10,10" yields one red stroke of width 4 with
 * two points. Fields after the third colon are ignored, and blank input gives an empty list.
 */
private fun parseDrawingStrokes(data: String, fallbackColor: Color): List<DecodedStroke> {
    if (data.isBlank()) return emptyList()
    return data.split("|").mapNotNull { blob ->
        val parts = blob.split(":")
        if (parts.size < 3) return@mapNotNull null
        val color = try {
            parseHexColor(parts[0])
        } catch (_: Throwable) {
            fallbackColor
        }
        // A missing or non-numeric width defaults to 8.
        val strokeWidth = parts[1].toFloatOrNull() ?: 8f
        val points = parts[2].split(";").mapNotNull { pair ->
            val coords = pair.split(",")
            // A malformed pair is dropped on its own, so the rest of the stroke still decodes.
            if (coords.size != 2) return@mapNotNull null
            val x = coords[0].toFloatOrNull() ?: return@mapNotNull null
            val y = coords[1].toFloatOrNull() ?: return@mapNotNull null
            Pair(x, y)
        }
        // A stroke with fewer than two valid points is discarded because it cannot form a line
        // segment.
        if (points.size < 2) return@mapNotNull null
        DecodedStroke(points, color, strokeWidth)
    }
}

/**
 * Turns an epoch-seconds time into a short relative age, using integer division so values round
 * down. For example, a difference of 7199 seconds gives "1h ago". A time in the future makes diff
 * negative, which falls into "just now". The result is computed only when the card composes, so it
 * does not update by itself.
 */
private fun formatTimestamp(epochSeconds: Long): String {
    val now = Clock.System.now().epochSeconds
    val diff = now - epochSeconds

    // The thresholds are one minute, one hour, one day and one week, in seconds, and each branch
    // divides by the unit of the branch before it.
    return when {
        diff < 60 -> "just now"
        diff < 3600 -> "${diff / 60}m ago"
        diff < 86400 -> "${diff / 3600}h ago"
        diff < 604800 -> "${diff / 86400}d ago"
        else -> "${diff / 604800}w ago"
    }
}

/**
 * Maps the theme string to a text effect. A null theme or one not listed here shows plain centred
 * headline text, which includes "uv" and "secret" because the card applies those around this
 * content. Only "fire" also receives the background colour, and "flipboard" receives no colour.
 */
@Composable
private fun MessageContent(
    content: String,
    theme: String?,
    fontColor: Color,
    bgColor: Color
) {
    when (theme) {
        "typewriter" -> TypewriterEffect(content, fontColor)
        "matrix" -> MatrixRainEffect(content, fontColor)
        "neon" -> NeonSignEffect(content, fontColor)
        "glitch" -> GlitchEffect(content, fontColor)
        "aurora" -> AuroraRevealEffect(content, fontColor)
        "scramble" -> ScrambleDecodeEffect(content, fontColor)
        "fortune" -> FortuneCookieEffect(content, fontColor)
        "fire" -> FireBurnEffect(content, fontColor, bgColor)
        "hologram" -> HologramEffect(content, fontColor)
        "timelock" -> TimeLockEffect(content, fontColor)
        "polaroid" -> PolaroidRevealText(content, fontColor)
        "lightning" -> LightningEffect(content, fontColor)
        "morse" -> MorseCodeEffect(content, fontColor)
        "flipboard" -> VestaboardText(content)
        "blackhole" -> BlackHoleEffect(content, fontColor)
        "watercolor" -> WatercolorText(content, fontColor)
        else -> Text(
            text = content,
            color = fontColor,
            style = MaterialTheme.typography.headlineMedium,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * isExpanded matters only when the message has a background image. onTap is only invoked for such
 * messages, while onLongClick fires for every message.
 */
@Composable
fun WallMessageCard(
    message: WallMessageUiState,
    onLongClick: () -> Unit,
    modifier: Modifier = Modifier,
    isAudioPlaying: Boolean = false,
    onAudioPlayPause: () -> Unit = {},
    onVideoPlay: () -> Unit = {},
    isExpanded: Boolean = false,
    onTap: () -> Unit = {}
) {
    // Both colours are parsed again on every recomposition, and bad hex shows as black.
    val bgColor = parseHexColor(message.backgroundColor)
    val fontColor = parseHexColor(message.fontColor)
    // A content string starting with "draw:" marks a drawing, and that check takes precedence over
    // mediaType below.
    val isDrawing = message.content?.startsWith("draw:") == true
    val hasBackgroundImage = message.backgroundImageUrl != null

    // animateContentSize comes before the conditional height, so switching between the 140dp
    // collapsed height and the image's natural height springs with a bouncy damping ratio of 0.5.
    val cardModifier = modifier
        .fillMaxWidth()
        .animateContentSize(
            animationSpec = spring(
                dampingRatio = 0.5f
            )
        )
        .then(
            if (hasBackgroundImage && !isExpanded) Modifier.height(140.dp) else Modifier
        )
        .combinedClickable(
            onLongClick = onLongClick,
            onClick = {
                if (hasBackgroundImage) onTap()
            }
        )

    Card(
        modifier = cardModifier,
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(
            containerColor = bgColor
        )
    ) {
        // The body is kept as a lambda so the same tree can either be wrapped by
        // SecretRevealContainer or be called directly at the end.
        val contentBlock: @Composable () -> Unit = {
            Box(
                modifier = Modifier.fillMaxWidth()
            ) {
                // Background image behind the text
                if (message.backgroundImageUrl != null) {
                    // When expanded, the image sets its own height from the width via FillWidth
                    // and pushes the text down. When collapsed, it fills the Box behind the text
                    // and is cropped to the 140dp card.
                    AsyncImage(
                        model = message.backgroundImageUrl,
                        contentDescription = "Wall background",
                        modifier = if (isExpanded) {
                            Modifier
                                .fillMaxWidth()
                                .clip(MaterialTheme.shapes.large)
                        } else {
                            Modifier
                                .matchParentSize()
                                .clip(MaterialTheme.shapes.large)
                        },
                        contentScale = if (isExpanded) ContentScale.FillWidth else ContentScale.Crop
                    )
                }

                // The main content is another lambda so the "uv" theme can stack an overlay of the
                // same size on top of it.
                val mainContent: @Composable () -> Unit = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The branches are checked in order: drawing, then audio, then video, then
                        // text. A drawing whose mediaType is set still renders as a drawing.
                        if (isDrawing) {
                            // isDrawing is true only when content starts with the prefix, so
                            // content is non-null here.
                            val drawingData = message.content!!.removePrefix("draw:")
                            // The strokes are parsed again only when the drawing data changes.
                            // Strokes with an unreadable colour use the font colour.
                            val strokes = remember(drawingData) {
                                parseDrawingStrokes(drawingData, fontColor)
                            }
                            // The revealed count resets when the data changes. The replay counter
                            // is not keyed, so it persists across new data.
                            var revealedPoints by remember(drawingData) { mutableIntStateOf(0) }
                            var replayTrigger by remember { mutableIntStateOf(0) }

                            // Animate drawing reveal — runs on first composition and replays on tap
                            LaunchedEffect(replayTrigger, drawingData) {
                                revealedPoints = 0
                                delay(100)
                                // point counts across all strokes, not per stroke, which matches
                                // how the Canvas below uses revealedPoints.
                                var point = 0
                                for (stroke in strokes) {
                                    for (pt in stroke.points) {
                                        point++
                                        revealedPoints = point
                                        delay(8)
                                    }
                                    delay(40)
                                }
                            }

                            // The theme is passed to DrawingEffectWrapper so themed styling also
                            // applies to drawings.
                            DrawingEffectWrapper(theme = message.theme) {
                                Canvas(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(200.dp)
                                        .clickable { replayTrigger++ }
                                ) {
                                    // The global count is shared out stroke by stroke. With
                                    // revealedPoints = 4 and strokes of 3 and 2 points, the first
                                    // stroke draws all 3 points and leaves 1 point for the second
                                    // stroke. That second stroke is then skipped until a second
                                    // point is revealed.
                                    var pointsLeft = revealedPoints
                                    for (stroke in strokes) {
                                        if (pointsLeft <= 0) break
                                        val pointsToDraw = minOf(pointsLeft, stroke.points.size)
                                        pointsLeft -= stroke.points.size

                                        if (pointsToDraw < 2) continue

                                        // The path is rebuilt on every draw pass from the visible
                                        // prefix of the stroke's points.
                                        val path = Path()
                                        stroke.points.subList(0, pointsToDraw).forEachIndexed { i, (x, y) ->
                                            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                                        }
                                        drawPath(
                                            path = path,
                                            color = stroke.color,
                                            style = Stroke(
                                                width = stroke.strokeWidth,
                                                cap = StrokeCap.Round,
                                                join = StrokeJoin.Round
                                            )
                                        )
                                    }
                                }
                            }
                            Text(
                                text = "Tap to replay",
                                color = fontColor.copy(alpha = 0.5f),
                                style = MaterialTheme.typography.labelSmall
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                        } else if (message.mediaType == "AUDIO") {
                            InlineAudioPlayer(
                                color = fontColor,
                                isActive = isAudioPlaying,
                                onPlayPause = onAudioPlayPause,
                                transcription = message.transcription
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                        } else if (message.mediaType == "VIDEO") {
                            // The card only shows a thumbnail and a play control, and playback
                            // itself is handed to onVideoPlay.
                            InlineVideoPlayer(
                                thumbnailUrl = message.mediaThumbnailUrl,
                                color = fontColor,
                                onPlay = onVideoPlay
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                        } else if (!message.content.isNullOrBlank()) {
                            MessageContent(
                                content = message.content,
                                theme = message.theme,
                                fontColor = fontColor,
                                bgColor = bgColor
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                        }

                        // Sender info
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The avatar and its spacer appear only when a profile image URL is
                            // present, and the name pill is centred either way.
                            if (message.senderProfileImageUrl != null) {
                                AsyncImage(
                                    model = message.senderProfileImageUrl,
                                    contentDescription = "Sender photo",
                                    modifier = Modifier
                                        .size(24.dp)
                                        .clip(CircleShape),
                                    contentScale = ContentScale.Crop
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                            }
                            Surface(
                                shape = CircleShape,
                                color = fontColor.copy(alpha = 0.15f)
                            ) {
                                Text(
                                    text = "from ${message.senderDisplayName}",
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                                    color = fontColor,
                                    style = MaterialTheme.typography.labelLarge
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        // The relative age is computed once per composition of the card.
                        Text(
                            text = formatTimestamp(message.createdAt),
                            color = fontColor.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.labelSmall
                        )

                        // The emoji and the spacer above it are added only when a reaction exists.
                        message.reaction?.let { emoji ->
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = emoji,
                                style = MaterialTheme.typography.headlineLarge
                            )
                        }
                    }
                }

                // The overlay is sized to the content's Box and clipped to the card shape, so it
                // covers exactly the text area drawn beneath it.
                if (message.theme == "uv") {
                    Box {
                        mainContent()
                        UVLightOverlay(
                            bgColor = bgColor,
                            modifier = Modifier
                                .matchParentSize()
                                .clip(MaterialTheme.shapes.large)
                        )
                    }
                } else {
                    mainContent()
                }
            }
        }

        // The "secret" theme wraps the whole body, background image included, in the reveal
        // container.
        if (message.theme == "secret") {
            SecretRevealContainer(
                modifier = Modifier.clip(MaterialTheme.shapes.large),
                content = contentBlock
            )
        } else {
            contentBlock()
        }
    }
}
