/*
 * Builds a group wall message from text, a background colour, a font colour and an optional
 * uploaded background image, and sends it through a view model keyed per group wall. The text and
 * both colours are local state. The sending flag, sent flag, upload flag, image URL and error come
 * from the view model. Picking an image copies its content to a cache file off the main thread and
 * then passes that file to uploadPickedImage. Once messageSent becomes true, the screen resets the
 * view model and calls onSuccess.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.core.PlatformFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Colour choices are kept as hex strings. The first entry of each list equals the default set in
 * backgroundColor and fontColor below.
 */
private val backgroundColors = listOf("#000000", "#FFFFFF", "#E53935", "#FB8C00", "#FDD835", "#43A047", "#1E88E5", "#8E24AA")
private val fontColors = listOf("#FFFFFF", "#000000", "#E53935", "#FDD835", "#43A047", "#1E88E5")

/**
 * Writes a message to the group wall: text, a background and a font colour, and optionally a
 * background image picked from the device and uploaded before sending.
 */
@Composable
fun ComposeGroupWallMessageScreen(
    groupWallId: Long,
    groupName: String,
    onBack: () -> Unit,
    onSuccess: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key includes groupWallId, and the id is also passed as the parameter, so each group wall
    // gets its own instance. Two walls never share sending, upload or error state.
    val viewModel: ComposeGroupWallMessageViewModel =
        koinViewModel(key = "compose_group_wall_message_$groupWallId") { parametersOf(groupWallId) }
    val isSending by viewModel.isSending.collectAsState()
    val messageSent by viewModel.messageSent.collectAsState()
    val error by viewModel.error.collectAsState()
    val isUploadingImage by viewModel.isUploadingImage.collectAsState()
    val backgroundImageUrl by viewModel.backgroundImageUrl.collectAsState()
    // The message text stays in this composable until Send is pressed.
    var text by remember { mutableStateOf("") }
    // The colours are kept as State objects instead of delegates so they can be passed whole to
    // the swatch items. Send reads .value at click time.
    val backgroundColor = remember { mutableStateOf("#000000") }
    val fontColor = remember { mutableStateOf("#FFFFFF") }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The picked image is copied to a cache file so it can be handed on as a PlatformFile.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch {
            // The millisecond timestamp gives each pick its own cache file name, so a new pick
            // does not reuse the file of an earlier one.
            val file = File(context.cacheDir, "group_wall_image_${System.currentTimeMillis()}.jpg")
            // The copy runs on the IO dispatcher so the UI thread does not block. use closes both
            // streams even if the copy throws.
            withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
            }
            // After withContext, this continues in the launched coroutine and hands the cache
            // file, wrapped as a PlatformFile, to uploadPickedImage.
            uploadPickedImage(PlatformFile(file), viewModel)
        }
    }

    // The view model outlives this screen, so the flag is cleared before leaving it.
    LaunchedEffect(messageSent) {
        // The effect is keyed on messageSent, so it reruns each time the flag changes, and only
        // the true case acts.
        if (messageSent) {
            // If the flag stayed true, coming back with the same wall id would reach the same view
            // model and call onSuccess again at once.
            viewModel.resetState()
            onSuccess()
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(groupName) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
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
            // minLines 3 leaves room for several lines. There is no maxLines, so the field grows
            // with its content inside the scrolling column.
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                label = { Text("Message") },
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )

            Text("Background color", style = MaterialTheme.typography.titleSmall)
            // The swatch item is built from the colour list and the selected-colour state, and the
            // LazyRow invokes it once for each index.
            val backgroundSwatch = BackgroundSwatchItem(backgroundColors, backgroundColor)
            val backgroundKey = BackgroundSwatchKey({ it }, backgroundColors)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one item per entry in backgroundColors. The key and content type come
                // from the helper objects built just above.
                items(
                    count = backgroundColors.size,
                    key = { backgroundKey(it)!! },
                    contentType = BackgroundSwatchContentType(BackgroundSwatchDefaultKey, backgroundColors),
                ) { index -> with(backgroundSwatch) { invoke(index) } }
            }

            Text("Font color", style = MaterialTheme.typography.titleSmall)
            // The font row follows the same pattern as the background row, over fontColors and
            // fontColor.
            val fontSwatch = FontSwatchItem(fontColors, fontColor)
            val fontKey = FontSwatchKey({ it }, fontColors)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(
                    count = fontColors.size,
                    key = { fontKey(it)!! },
                    contentType = FontSwatchContentType(FontSwatchDefaultKey, fontColors),
                ) { index -> with(fontSwatch) { invoke(index) } }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = { pickImage.launch("image/*") }, enabled = !isUploadingImage) {
                    // The label reflects whether an uploaded image URL is already set.
                    Text(if (backgroundImageUrl == null) "Add background image" else "Change background image")
                }
                // A spinner shows while uploading. Remove is offered only when a URL is set and no
                // upload is running.
                if (isUploadingImage) {
                    CircularProgressIndicator(modifier = Modifier.padding(start = 12.dp).size(20.dp), strokeWidth = 2.dp)
                } else if (backgroundImageUrl != null) {
                    TextButton(onClick = viewModel::clearBackgroundImage) { Text("Remove") }
                }
            }

            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            // Blank text is sent as null, so a message with only an image carries no text.
            Button(
                onClick = { viewModel.sendMessage(text.ifBlank { null }, backgroundColor.value, fontColor.value) },
                enabled = (text.isNotBlank() || backgroundImageUrl != null) && !isSending && !isUploadingImage,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A spinner replaces the label while sending, and the button stays disabled during
                // that time.
                if (isSending) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Send")
            }
        }
    }
}
