/*
 * Shows a panel for recording a voice or video message and hands the captured bytes to the
 * caller's callbacks. Two remembered values, activeType and isActive, are the shared state. Both
 * buttons' enabled flags, their colors, the audio icon and the status line are all derived from
 * them, so each transition sets or clears both together. Audio starts and stops with taps on one
 * button once rememberAudioPermissionState reports the permission granted. Video starts with one
 * tap and ends in an asynchronous callback. If the screen leaves composition while audio is
 * recording, that recording is stopped.
 */
package org.ixverel.wall.ui.screens.message

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import org.ixverel.wall.media.AudioRecorder
import org.ixverel.wall.media.VideoRecorder
import org.ixverel.wall.media.isVideoRecordingSupported

@Composable
fun MediaRecordScreen(
    onAudioRecorded: (ByteArray) -> Unit,
    onVideoRecorded: (videoBytes: ByteArray, thumbnailBytes: ByteArray?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The recorders are remembered so the same instances survive recomposition; a new instance on
    // each recomposition would lose track of the one that is recording.
    val audioRecorder = remember { AudioRecorder() }
    val videoRecorder = remember { VideoRecorder() }
    // activeType names the medium in use and isActive says whether it is running; null with false
    // is the idle state.
    var activeType by remember { mutableStateOf<RecordType?>(null) }
    var isActive by remember { mutableStateOf(false) }

    val audioPermission = rememberAudioPermissionState()

    // Keyed on Unit, so the dispose block runs only when the screen leaves composition; the audio
    // stopped there is discarded rather than passed to onAudioRecorded.
    DisposableEffect(Unit) {
        onDispose {
            if (isActive && activeType == RecordType.AUDIO) audioRecorder.stopRecording()
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Record Message", style = MaterialTheme.typography.titleMedium)

        // The audio button is enabled when idle or while audio itself records, so it is disabled
        // during video, and the same button toggles between start and stop.
        Row(horizontalArrangement = Arrangement.spacedBy(32.dp), verticalAlignment = Alignment.Top) {
            // Audio record button
            FilledIconButton(
                enabled = !isActive || activeType == RecordType.AUDIO,
                onClick = {
                    when {
                        // Both flags are cleared whatever stopRecording returns, so the screen
                        // goes back to idle even when the result is null, in which case nothing is
                        // delivered.
                        isActive && activeType == RecordType.AUDIO -> {
                            val audioBytes = audioRecorder.stopRecording()
                            isActive = false
                            activeType = null
                            if (audioBytes != null) onAudioRecorded(audioBytes)
                        }
                        // Without the permission, a tap only opens the system dialog. A grant
                        // updates isGranted but starts nothing, so the user must tap again to
                        // record.
                        !isActive -> {
                            if (audioPermission.isGranted) {
                                activeType = RecordType.AUDIO
                                audioRecorder.startRecording()
                                // activeType is set before startRecording and isActive only after
                                // it returns, which is when the button turns red and shows Stop.
                                isActive = true
                            } else {
                                audioPermission.request()
                            }
                        }
                    }
                },
                modifier = Modifier.size(64.dp),
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = if (isActive && activeType == RecordType.AUDIO)
                        MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                ),
            ) {
                Icon(
                    imageVector = if (isActive && activeType == RecordType.AUDIO) Icons.Default.Stop else Icons.Default.Mic,
                    contentDescription = "Record audio",
                    modifier = Modifier.size(32.dp)
                )
            }

            // Video record button (native camera)
            if (isVideoRecordingSupported) {
                // Enabled only when idle, so the camera cannot be launched a second time while it
                // is already open or while audio is recording.
                FilledIconButton(
                    enabled = !isActive,
                    onClick = {
                        if (!isActive) {
                            activeType = RecordType.VIDEO
                            isActive = true
                            // The callback clears both flags before handing off, so the video
                            // button re-enables even when no clip comes back (null video bytes
                            // mean nothing is delivered); the thumbnail may be null and is passed
                            // through as is.
                            videoRecorder.startRecordingAsync { videoBytes, thumbnailBytes ->
                                isActive = false
                                activeType = null
                                if (videoBytes != null) onVideoRecorded(videoBytes, thumbnailBytes)
                            }
                        }
                    },
                    modifier = Modifier.size(64.dp),
                    colors = IconButtonDefaults.filledIconButtonColors(
                        containerColor = if (isActive && activeType == RecordType.VIDEO)
                            MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
                    ),
                    content = ComposableSingletonsMediaRecordScreenKt.recordVideoIcon,
                )
            }
        }

        // The Video label appears under the same condition as its button, so the labels stay
        // aligned with the buttons shown.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Audio", style = MaterialTheme.typography.labelMedium)
            if (isVideoRecordingSupported) {
                Text("Video", style = MaterialTheme.typography.labelMedium)
            }
        }

        when {
            // The when has no else branch, so no status text is shown while idle.
            isActive && activeType == RecordType.AUDIO -> {
                Text(
                    "Recording audio… tap to stop",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
            isActive && activeType == RecordType.VIDEO -> {
                Text(
                    "Camera open — finish recording to return",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }

        Spacer(Modifier.height(4.dp))
        // Cancel only calls onDismiss; it touches neither recorder nor the flags.
        TextButton(onClick = onDismiss, content = ComposableSingletonsMediaRecordScreenKt.cancelLabel)
    }
}

/** Whether RECORD_AUDIO is granted, and a way to ask for it. */
internal class AudioPermissionState(val isGranted: Boolean, val request: () -> Unit)

/**
 * Checks RECORD_AUDIO once and asks for it through the system dialog on [AudioPermissionState.request];
 * the answer updates isGranted.
 */
@Composable
internal fun rememberAudioPermissionState(): AudioPermissionState {
    val context = LocalContext.current
    /**
     * Remembered without keys, so the permission check runs once when this enters composition. For
     * example, if it starts denied and the user grants it in the dialog, only the launcher result
     * below turns it true.
     */
    var isGranted by remember {
        mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
    }
    /**
     * Writing the dialog's answer into isGranted triggers recomposition, and that builds a fresh
     * AudioPermissionState carrying the new value.
     */
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted = it }
    /**
     * A new holder is built on every recomposition; isGranted is copied into it as a plain
     * Boolean, while request always launches the same remembered launcher.
     */
    return AudioPermissionState(isGranted) { launcher.launch(Manifest.permission.RECORD_AUDIO) }
}
