package org.ixverel.wall.media

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import java.io.File

@Composable
fun rememberCameraCaptureLauncher(
    onImageCaptured: (ByteArray?) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    // Remember the URI so it's the same object across recompositions
    val photoUri = remember { context.createTempPhotoUri() }

    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
    ) { success ->
        if (success) {
            // Read bytes from the URI the camera wrote to
            val bytes = context.contentResolver.openInputStream(photoUri)?.use { it.readBytes() }
            onImageCaptured(bytes)
        } else {
            // Cancelled or failed capture reports null, same as an unreadable file.
            onImageCaptured(null)
        }
    }

    return { launcher.launch(photoUri) }
}

private fun Context.createTempPhotoUri(): Uri {
    // Save to app cache, shared with the camera through the FileProvider
    val file = File(cacheDir, "camera_capture_${System.currentTimeMillis()}.jpg")
    // Authority must match the FileProvider declared for this package or this call throws.
    return FileProvider.getUriForFile(this, "${packageName}.fileprovider", file)
}
