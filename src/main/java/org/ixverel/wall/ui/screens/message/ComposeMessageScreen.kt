/*
 * Lets the user build one message and send it to several recipients at once. Text, mode, colours
 * and effects live in the screen as remembered state, and the drawing lives in a DrawingState.
 * Uploads, the image position, attached media, errors and the sending flags live in
 * SendMessageViewModel. Every choice shows at once in the preview box. Send gathers the screen's
 * state into one sendMessageToMultiple call, and a true messageSent resets the view model and
 * calls onSuccess. The small classes and helpers after the screen bind a colour, effect or stroke
 * action to the state it writes, so list items get ready-made click handlers.
 */
package org.ixverel.wall.ui.screens.message

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import org.ixverel.wall.media.rememberCameraCaptureLauncher
import org.ixverel.wall.messageeffects.MessageEffect
import org.koin.compose.viewmodel.koinViewModel
import org.ixverel.wall.widget.parseHexColor as widgetParseHexColor

/** Swatches offered for the background, the font and the brush. */
private val swatchColors = listOf(
    "#000000", "#FFFFFF", "#E53935", "#FB8C00", "#FDD835", "#43A047", "#1E88E5", "#8E24AA", "#EC407A",
)

/**
 * Short name for the holder of the fixed composable lambdas that the screen passes as content and
 * labels.
 */
private typealias Singletons = ComposableSingletonsComposeMessageScreenKt

/**
 * Writes a message to the chosen friends' walls: text in a background and font colour with an
 * optional effect, or a drawing with its own effects; either may carry a background image (picked
 * or photographed, dragged into place) and an audio clip.
 */
@Composable
fun ComposeMessageScreen(
    recipients: List<Pair<Long, String>>,
    onBack: () -> Unit,
    onSuccess: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SendMessageViewModel = koinViewModel(),
) {
    val context = LocalContext.current
    val isSending by viewModel.isSending.collectAsState()
    val messageSent by viewModel.messageSent.collectAsState()
    val error by viewModel.error.collectAsState()
    val isUploadingImage by viewModel.isUploadingImage.collectAsState()
    // A non-null URL both shows the image in the preview and, in text mode, lets the user drag it.
    val backgroundImageUrl by viewModel.backgroundImageUrl.collectAsState()
    // Offsets are fractions of the preview size; the image layer multiplies them by its width and
    // height.
    val imageOffsetX by viewModel.imageOffsetX.collectAsState()
    val imageOffsetY by viewModel.imageOffsetY.collectAsState()
    val isUploadingMedia by viewModel.isUploadingMedia.collectAsState()
    // A non-null type means media is attached. "AUDIO" reads as audio, and any other value reads
    // as video.
    val mediaType by viewModel.mediaType.collectAsState()

    // The typed text; blank text is sent as no content.
    var text by remember { mutableStateOf("") }
    // false is text mode and true is draw mode. Switching keeps both the text and the drawing.
    var drawMode by remember { mutableStateOf(false) }
    // Colours and effects are held as MutableState objects rather than delegated, so the swatch
    // and chip items can be handed the state to write into.
    val backgroundColor = remember { mutableStateOf("#000000") }
    // White text by default, on the black default background.
    val fontColor = remember { mutableStateOf("#FFFFFF") }
    // An empty string means no effect and is sent as null. Text and drawing effects are kept
    // apart, so switching mode never carries one into the other.
    val textTheme = remember { mutableStateOf("") }
    val drawTheme = remember { mutableStateOf("") }
    // Remembered at screen level, so strokes survive recompositions and mode switches. The view
    // model only sees the drawing when Send turns it into content.
    val drawingState = remember { DrawingState() }
    // Shows the recording sheet at the end of the screen.
    var showRecorder by remember { mutableStateOf(false) }

    // The view model outlives this screen, so a draft left by an earlier visit is dropped.
    LaunchedEffect(Unit) { viewModel.resetState() }
    // Keyed on messageSent, so it reruns each time the flag changes. resetState runs before
    // onSuccess, so the view model is cleared before the caller moves on.
    LaunchedEffect(messageSent) {
        if (messageSent) {
            viewModel.resetState()
            onSuccess()
        }
    }

    // GetContent gives null when the user backs out, and then nothing is uploaded.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Reads the whole file into memory; a null stream means nothing is uploaded.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            // The extension comes from the MIME subtype: image/png gives png. With no known type
            // it falls back to jpg.
            val extension = context.contentResolver.getType(uri)?.substringAfter('/') ?: "jpg"
            if (bytes != null) viewModel.uploadWidgetImage(bytes, "background.$extension")
        }
    }
    // Camera bytes always upload as photo.jpg; null bytes are ignored.
    val takePhoto = rememberCameraCaptureLauncher { bytes ->
        if (bytes != null) viewModel.uploadWidgetImage(bytes, "photo.jpg")
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("New Message") },
                navigationIcon = { IconButton(onClick = onBack, content = Singletons.backIcon) },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Joins the recipients' names with ", ": two recipients named a and b read "To: a, b".
            Text("To: ${recipients.joinToString { it.second }}", style = MaterialTheme.typography.titleSmall)

            // The filled button marks the current mode.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ModeButton(selected = !drawMode, onClick = { drawMode = false }, content = Singletons.textModeContent)
                ModeButton(selected = drawMode, onClick = { drawMode = true }, content = Singletons.drawModeContent)
            }

            // Preview: the background colour and image, then the text or the drawing canvas on top.
            // The image is dragged in text mode; in draw mode drags draw.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .clip(MaterialTheme.shapes.large)
                    .background(parseHexColor(backgroundColor.value))
                    .then(
                        if (!drawMode && backgroundImageUrl != null) {
                            // Keyed on Unit, so the detector is not restarted on each
                            // recomposition. It is attached only in text mode while an image is
                            // set.
                            Modifier.pointerInput(Unit) {
                                detectDragGestures { change, drag ->
                                    change.consume()
                                    // Each drag delta is in pixels and is passed along with the
                                    // box size, because the offsets are stored and read back as
                                    // fractions of that size.
                                    viewModel.updateImageOffset(drag.x, drag.y, size.width.toFloat(), size.height.toFloat())
                                }
                            }
                        } else {
                            Modifier
                        },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                backgroundImageUrl?.let { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = "Background image",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .matchParentSize()
                            .graphicsLayer {
                                // Turns the stored fraction into pixels: an offset of 0.25 on a
                                // layer 400 px wide shifts the image 100 px to the right.
                                translationX = imageOffsetX * size.width
                                translationY = imageOffsetY * size.height
                            },
                    )
                }
                // The canvas replaces the text in draw mode and takes the drags there.
                if (drawMode) {
                    // The test tag lets UI tests find the canvas.
                    DrawingCanvas(drawingState, Modifier.matchParentSize().testTag("drawingCanvas"))
                } else {
                    Text(
                        text = text,
                        color = parseHexColor(fontColor.value),
                        style = MaterialTheme.typography.headlineMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(16.dp),
                    )
                }
                // Drawn over the preview while an image upload runs.
                if (isUploadingImage) CircularProgressIndicator()
                // The remove button sits in the top-right corner whenever an image is set, in
                // either mode.
                if (backgroundImageUrl != null) {
                    IconButton(
                        onClick = viewModel::clearBackgroundImage,
                        modifier = Modifier.align(Alignment.TopEnd),
                        content = Singletons.removeImageIcon,
                    )
                }
            }

            if (drawMode) {
                Text("Brush", style = MaterialTheme.typography.labelLarge)
                // Brush swatches set DrawingState's brush colour; only strokes started afterward
                // use it.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        swatchColors.size,
                        key = DrawingItemKey({ it }, swatchColors),
                        contentType = DrawingItemContentType(DrawingDefaultContentType, swatchColors),
                    ) { index -> DrawingColorItem(swatchColors, drawingState).invoke(this, index) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Undo drops the last finished stroke; Clear drops all finished strokes.
                    OutlinedButton(onClick = drawingState::undo, content = Singletons.undoLabel)
                    OutlinedButton(onClick = drawingState::clear, content = Singletons.clearDrawingLabel)
                }
                Text("Background", style = MaterialTheme.typography.labelLarge)
                // These swatches write the same backgroundColor state as the text-mode row, so the
                // choice carries across modes.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        swatchColors.size,
                        key = PlainItemKey({ it }, swatchColors),
                        contentType = PlainItemContentType(PlainDefaultContentType, swatchColors),
                    ) { index -> SwatchColorItem(swatchColors, backgroundColor).invoke(this, index) }
                }
                Text("Effect", style = MaterialTheme.typography.labelLarge)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The none chip stays selected while the drawing effect is empty, and tapping
                    // it clears the effect.
                    item {
                        FilterChip(selected = drawTheme.value.isEmpty(), onClick = { drawTheme.value = "" }, label = Singletons.noDrawEffectLabel)
                    }
                    // Drawing effects come from MessageEffect.drawing, kept separate from the text
                    // effects.
                    items(
                        MessageEffect.drawing.size,
                        key = ThemeItemKey({ it }, MessageEffect.drawing),
                        contentType = ThemeItemContentType(ThemeItemKeyDefault, MessageEffect.drawing),
                    ) { index -> ThemeChipItem(MessageEffect.drawing, drawTheme).invoke(this, index) }
                }
            } else {
                // Edits go straight into text, which the preview shows as it is typed.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    placeholder = Singletons.messagePlaceholder,
                    modifier = Modifier.fillMaxWidth(),
                )
                Text("Background", style = MaterialTheme.typography.labelLarge)
                // The test tag lets UI tests find the background swatch row.
                LazyRow(Modifier.testTag("backgroundColors"), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(
                        swatchColors.size,
                        key = PlainItemKey({ it }, swatchColors),
                        contentType = PlainItemContentType(PlainDefaultContentType, swatchColors),
                    ) { index -> BackgroundColorItem(swatchColors, backgroundColor).invoke(this, index) }
                }
                Text("Font", style = MaterialTheme.typography.labelLarge)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Font swatches write into fontColor, which colours the preview text.
                    items(
                        swatchColors.size,
                        key = FontColorItemKey({ it }, swatchColors),
                        contentType = FontColorItemContentType(FontColorItemKeyDefault, swatchColors),
                    ) { index -> FontColorItem(swatchColors, fontColor).invoke(this, index) }
                }
                Text("Effect", style = MaterialTheme.typography.labelLarge)
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item {
                        // The none chip stays selected while the text effect is empty, and tapping
                        // it clears the effect.
                        FilterChip(selected = textTheme.value.isEmpty(), onClick = { textTheme.value = "" }, label = Singletons.noTextEffectLabel)
                    }
                    // Text effects come from MessageEffect.all.
                    items(
                        MessageEffect.all.size,
                        key = ThemeItemKey({ it }, MessageEffect.all),
                        contentType = ThemeItemContentType(ThemeDefaultContentType, MessageEffect.all),
                    ) { index -> ThemeItem(MessageEffect.all, textTheme).invoke(this, index) }
                }
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Limits the picker to images; the result goes through pickImage above.
                OutlinedButton(onClick = { pickImage.launch("image/*") }) { Text("Image") }
                // The camera launcher itself serves as the click handler.
                OutlinedButton(onClick = takePhoto, content = Singletons.takePhotoIcon)
                // Opens the audio and video recorder sheet.
                OutlinedButton(onClick = { showRecorder = true }) { Text("Audio") }
            }
            // Shown while the view model reports a media upload.
            if (isUploadingMedia) CircularProgressIndicator()
            // Only one attachment is shown; its remove button clears it through the view model.
            mediaType?.let { type ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(if (type == "AUDIO") "Audio attached" else "Video attached")
                    IconButton(onClick = viewModel::clearMedia, content = Singletons.removeMediaIcon)
                }
            }

            // The view model's latest error, if any, shows above the Send button.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // Send reads the current mode. In draw mode the content is the stroke string, or null
            // when nothing is drawn; in text mode blank text becomes null. The effect comes from
            // the mode's own state, with an empty one sent as null. Recipient ids are each pair's
            // first element.
            Button(
                onClick = {
                    val content = if (drawMode) drawingState.toContent() else text.ifBlank { null }
                    viewModel.sendMessageToMultiple(
                        recipientIds = recipients.map { it.first },
                        content = content,
                        backgroundColor = backgroundColor.value,
                        fontColor = fontColor.value,
                        theme = (if (drawMode) drawTheme else textTheme).value.ifEmpty { null },
                    )
                },
                enabled = !isSending,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner replaces the label while a send runs; the button is disabled during
                // that time.
                if (isSending) CircularProgressIndicator(Modifier.size(20.dp)) else Text("Send")
            }
        }
    }

    // Each record callback attaches the clip and closes the sheet; dismissing closes it without
    // attaching anything.
    if (showRecorder) {
        ModalBottomSheet(onDismissRequest = { showRecorder = false }) {
            MediaRecordScreen(
                onAudioRecorded = { viewModel.attachAudio(it); showRecorder = false },
                onVideoRecorded = { video, thumbnail -> viewModel.attachVideo(video, thumbnail); showRecorder = false },
                onDismiss = { showRecorder = false },
            )
        }
    }
}

/** A mode toggle: filled when selected, outlined otherwise. */
@Composable
private fun ModeButton(selected: Boolean, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // Both buttons take the same onClick and content; only the style differs.
    if (selected) Button(onClick = onClick, content = content) else OutlinedButton(onClick = onClick, content = content)
}

/** Draws the finished strokes and the one in progress; each drag adds a stroke in the brush colour. */
@Composable
private fun DrawingCanvas(state: DrawingState, modifier: Modifier) {
    Canvas(
        modifier.pointerInput(state) {
            // Drag start opens a stroke and each move extends it. Both end and cancel close the
            // stroke, so an interrupted drag still keeps what was drawn.
            detectDragGestures(
                onDragStart = state::startStroke,
                onDragEnd = state::endStroke,
                onDragCancel = state::endStroke,
            ) { change, _ ->
                change.consume()
                // Uses the pointer's position in the canvas, not the drag delta, so points land
                // where the finger is.
                state.extendStroke(change.position)
            }
        },
    ) {
        (state.strokes + listOfNotNull(state.currentStroke)).forEach { stroke ->
            val path = Path()
            // The first point starts the path and each later point joins it with a line; a path of
            // one point draws nothing.
            stroke.points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
            // Round caps and joins smooth the corners between sampled points.
            drawPath(path, stroke.color, style = Stroke(stroke.strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

/** Strokes of the drawing being made, the stroke under the finger and the brush colour. */
internal class DrawingState {
    /**
     * A snapshot list, so adding or removing a stroke redraws the canvas.
     */
    val strokes = mutableStateListOf<DrawingStroke>()
    /**
     * Only the stroke methods change it, and the canvas draws it after the finished strokes.
     */
    var currentStroke by mutableStateOf<DrawingStroke?>(null)
        private set
    /**
     * Starts white; a swatch tap changes it for strokes started later.
     */
    var brushColor by mutableStateOf(Color.White)

    fun startStroke(at: Offset) {
        // Every stroke has width 8, and its colour is fixed to the brush colour when the stroke
        // begins.
        currentStroke = DrawingStroke(listOf(at), brushColor, 8f)
    }

    fun extendStroke(to: Offset) {
        // Copies the point list with the new point added, so the state value changes and the
        // canvas redraws. With no stroke started, it stays null.
        currentStroke = currentStroke?.let { it.copy(points = it.points + to) }
    }

    /** A stroke of a single point draws nothing, so it is not kept. */
    fun endStroke() {
        // Only strokes of two or more points join the list.
        currentStroke?.takeIf { it.points.size > 1 }?.let { strokes += it }
        // Cleared in every case, so the next drag starts fresh.
        currentStroke = null
    }

    fun undo() {
        // Does nothing on an empty drawing and leaves any stroke in progress alone.
        strokes.removeLastOrNull()
    }

    fun clear() {
        // Removes finished strokes only.
        strokes.clear()
    }

    /**
     * The message content WallMessageCard draws: "draw:" then the strokes as
     * "#RRGGBB:width:x,y;x,y;..." joined by "|"; null when nothing is drawn.
     */
    fun toContent(): String? = strokes.takeIf { it.isNotEmpty() }?.joinToString("|", prefix = "draw:") { stroke ->
        "#%06X:%s:%s".format(
            stroke.color.toArgb() and 0xFFFFFF,
            stroke.strokeWidth,
            stroke.points.joinToString(";") { "${it.x.toInt()},${it.y.toInt()}" },
        )
    }
}

/** Sets the brush colour of a drawing. */
internal class SelectDrawingColorAction(private val drawingState: DrawingState, private val color: Color) : () -> Unit {
    /**
     * Strokes started later use this colour; existing strokes keep theirs.
     */
    override fun invoke() {
        drawingState.brushColor = color
    }
}

/** Writes one colour into a colour selection. */
internal class SelectColorAction(private val colorHex: String, private val selection: MutableState<String>) : () -> Unit {
    /**
     * Any MutableState<String> can be passed, so one class serves both the background and the font
     * colour.
     */
    override fun invoke() {
        selection.value = colorHex
    }
}

/** Writes one effect into an effect selection. */
internal class SelectThemeAction(private val theme: String, private val selection: MutableState<String>) : () -> Unit {
    /**
     * Writing an effect id selects that effect; the screen's none chip writes the empty string
     * instead.
     */
    override fun invoke() {
        selection.value = theme
    }
}

/** An effect id as a chip label: "draw_pulse" reads "Pulse". */
@Composable
internal fun ThemeChipLabel(theme: String) {
    // An id without the prefix is only capitalised: "abc" reads "Abc".
    Text(theme.removePrefix("draw_").replaceFirstChar { it.uppercase() })
}

/**
 * Wraps the label as a composable lambda for a chip's label slot.
 */
internal fun themeLabel(theme: String): @Composable () -> Unit = { ThemeChipLabel(theme) }

/**
 * Reads the effect id currently selected.
 */
internal fun currentTheme(selectedTheme: MutableState<String>): String = selectedTheme.value

/**
 * Builds the click handler that writes theme into the selection.
 */
internal fun themeClick(theme: String, selectedTheme: MutableState<String>): () -> Unit = SelectThemeAction(theme, selectedTheme)

/**
 * Reads the background colour currently selected.
 */
internal fun currentBackgroundColor(backgroundColor: MutableState<String>): String = backgroundColor.value

/**
 * Builds the click handler that writes color into the background selection.
 */
internal fun backgroundColorClick(color: String, backgroundColor: MutableState<String>): () -> Unit =
    SelectColorAction(color, backgroundColor)

/**
 * Reads the font colour currently selected.
 */
internal fun currentFontColor(fontColor: MutableState<String>): String = fontColor.value

/**
 * Builds the click handler for the font selection, using the same SelectColorAction as the
 * background.
 */
internal fun fontColorClick(color: String, fontColor: MutableState<String>): () -> Unit = SelectColorAction(color, fontColor)

/**
 * Delegates to the widget package's parser, so the preview and the widget read hex strings the
 * same way.
 */
internal fun parseHexColor(hex: String): Color = widgetParseHexColor(hex)

/**
 * The extension and the top-level function both take a single String, so they would share one JVM
 * signature; the JvmName gives the extension its own.
 */
@JvmName("parseHexColorOf")
internal fun String.parseHexColor(): Color = widgetParseHexColor(this)
