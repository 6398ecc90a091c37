/*
 * Draws a pill of six fixed reaction emojis and reports which one was tapped. It holds no state,
 * so the highlight only moves when the caller passes a new currentReaction.
 */
package org.ixverel.wall.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * Display order, left to right; a currentReaction that is not exactly one of these strings
 * highlights nothing.
 */
private val reactionEmojis = listOf("❤️", "😂", "😮", "😢", "🔥", "👍")

/**
 * A row of reactions under a wall card; the current reaction is highlighted, and choosing it again
 * is the caller's cue to remove it.
 */
@Composable
fun EmojiPicker(
    visible: Boolean,
    currentReaction: String?,
    onEmojiSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // When hidden, nothing is emitted at all, so the picker takes no space.
    if (!visible) return
    Surface(modifier = modifier.padding(top = 8.dp), shape = CircleShape, tonalElevation = 4.dp) {
        Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Clip comes first so the highlight and the click ripple are both circular, and
            // padding comes after clickable so the touch area includes it.
            reactionEmojis.forEach { emoji ->
                Text(
                    text = emoji,
                    style = MaterialTheme.typography.headlineSmall,
                    modifier = Modifier
                        .clip(CircleShape)
                        .then(
                            if (emoji == currentReaction) Modifier.background(MaterialTheme.colorScheme.primaryContainer)
                            else Modifier
                        )
                        .clickable { onEmojiSelected(emoji) }
                        .padding(6.dp)
                )
            }
        }
    }
}
