/*
 * Animates a string as if it were being decoded. Every character starts as a random letter or
 * digit at half opacity. Then, from left to right, each character flickers and locks into its real
 * value at full color. State is a list of per-character records, replaced as a whole at each step
 * so Compose recomposes. The coroutine restarts when content changes.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.withStyle
import kotlinx.coroutines.delay

/**
 * Pool of 36 glyphs, so the text shows only uppercase letters and digits until a character locks.
 */
private val scrambleChars = ('A'..'Z') + ('0'..'9')

@Composable
fun ScrambleDecodeEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier
) {
    data class CharState(
        val display: Char,
        val locked: Boolean
    )

    // Keyed on content, so the list length always matches content and index stays in range.
    var chars by remember(content) {
        mutableStateOf(
            content.map { CharState(scrambleChars.random(), false) }
        )
    }
    // Each character cycles through random glyphs before locking into its real value.
    LaunchedEffect(content) {
        chars = content.map { CharState(scrambleChars.random(), false) }
        var index = 0
        for (char in content) {
            if (char == ' ') {
                // Spaces lock at once with no delay, so a run of spaces adds no time.
                chars = chars.toMutableList().apply { this[index] = CharState(' ', true) }
                index++
                continue
            }
            // Ten frames at 30 ms each take about 300 ms per non-space character, so a 10-letter
            // word takes about 3 seconds.
            repeat(10) {
                // A fresh copy is assigned because the state only notices a new reference, not
                // in-place edits.
                chars = chars.toMutableList().apply {
                    this[index] = CharState(scrambleChars.random(), false)
                }
                delay(30)
            }
            chars = chars.toMutableList().apply {
                this[index] = CharState(char, true)
            }
            index++
        }
    }
    val annotatedString = buildAnnotatedString {
        for (state in chars) {
            if (state.locked) {
                withStyle(SpanStyle(color = fontColor)) {
                    append(state.display)
                }
            } else {
                withStyle(SpanStyle(color = fontColor.copy(alpha = 0.5f))) {
                    append(state.display)
                }
            }
        }
    }
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // Monospace keeps each glyph the same width, so the line does not shift as the glyphs
        // change.
        Text(
            text = annotatedString,
            style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
        )
    }
}
