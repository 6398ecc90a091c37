/*
 * Shows text one character at a time with a blinking cursor, centred in a full-width box. One
 * effect keyed on the content advances the reveal count, and another keyed on completion blinks or
 * clears the cursor.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.delay

@Composable
fun TypewriterEffect(content: String, fontColor: Color, modifier: Modifier = Modifier) {
    // Keyed on content, so a new string starts back at zero on recomposition before the typing
    // effect restarts.
    var revealedCount by remember(content) { mutableIntStateOf(0) }
    var showCursor by remember { mutableStateOf(true) }
    // Empty content is done at once, so no cursor ever shows.
    val isDone = revealedCount >= content.length

    // Reveals one more character every 60 ms.
    LaunchedEffect(content) {
        revealedCount = 0
        for (i in content.indices) {
            delay(60)
            revealedCount = i + 1
        }
    }

    // Blinks the cursor while typing; hides it once all text is shown.
    LaunchedEffect(isDone) {
        if (isDone) {
            showCursor = false
            return@LaunchedEffect
        }
        // Runs until isDone turns true, which cancels this effect and starts the branch above.
        while (true) {
            showCursor = !showCursor
            delay(500)
        }
    }

    val cursor = when {
        // A space rather than nothing keeps the monospace line the same width while blinking.
        !isDone -> if (showCursor) "|" else " "
        else -> ""
    }

    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Text(
            text = content.take(revealedCount) + cursor,
            color = fontColor,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontFamily = FontFamily.Monospace
            ),
        )
    }
}
