/*
 * Two stateless media controls for wall cards, both tinted with the card's color. One is an audio
 * row with play or pause and an optional transcription; the other is a video box with a thumbnail
 * and a play icon. Neither plays anything, and taps go straight to the callbacks.
 */
package org.ixverel.wall.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * Play/pause control for an audio message in the card's font color; the caller owns playback and
 * [isActive]. The transcription, when there is one, shows underneath.
 */
@Composable
fun InlineAudioPlayer(color: Color, isActive: Boolean, onPlayPause: () -> Unit, transcription: String?) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onPlayPause) {
                // The icon and its content description switch together on isActive, so an active
                // clip shows Pause.
                Icon(
                    imageVector = if (isActive) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (isActive) "Pause audio" else "Play audio",
                    tint = color,
                    modifier = Modifier.size(36.dp)
                )
            }
            Text(text = "Audio message", color = color, style = MaterialTheme.typography.titleMedium)
        }
        // Null hides the line, while an empty string still adds an empty Text.
        if (transcription != null) {
            Text(
                text = transcription,
                color = color.copy(alpha = 0.8f),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * A video message's thumbnail with a play control over it; a tap anywhere calls [onPlay].
 */
@Composable
fun InlineVideoPlayer(thumbnailUrl: String?, color: Color, onPlay: () -> Unit) {
    // The height is fixed at 200 dp. Clip comes before background and clickable, so both the
    // ripple and the 10% tint follow the rounded shape; the tint is all that shows when there is
    // no thumbnail or while it loads.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(MaterialTheme.shapes.medium)
            .background(color.copy(alpha = 0.1f))
            .clickable(onClick = onPlay),
        contentAlignment = Alignment.Center
    ) {
        if (thumbnailUrl != null) {
            // matchParentSize fills the box without changing its measured size, and Crop trims the
            // edges to fill it.
            AsyncImage(
                model = thumbnailUrl,
                contentDescription = "Video thumbnail",
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }
        // Drawn after the image so it sits on top; it has no click handler of its own, so a tap on
        // it reaches the box.
        Icon(Icons.Default.PlayCircle, contentDescription = "Play video", tint = color, modifier = Modifier.size(56.dp))
    }
}
