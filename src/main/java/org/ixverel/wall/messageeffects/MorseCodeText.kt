/*
 * Shows a string first as Morse symbols typed out one at a time, then crossfades from the Morse to
 * the plain text. The coroutine writes three state values that the two stacked Text layers read.
 * Because every remember and the LaunchedEffect are keyed on content, a new string resets the
 * state and restarts the whole sequence.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import kotlinx.coroutines.delay

/**
 * Covers only A–Z and 0–9; any other character becomes "?" in toMorse.
 */
private val morseMap = mapOf(
    'A' to "•—",     'B' to "—•••",   'C' to "—•—•",   'D' to "—••",
    'E' to "•",      'F' to "••—•",   'G' to "——•",     'H' to "••••",
    'I' to "••",     'J' to "•———",   'K' to "—•—",     'L' to "•—••",
    'M' to "——",     'N' to "—•",     'O' to "———",     'P' to "•——•",
    'Q' to "——•—",   'R' to "•—•",    'S' to "•••",      'T' to "—",
    'U' to "••—",    'V' to "•••—",   'W' to "•——",     'X' to "—••—",
    'Y' to "—•——",   'Z' to "——••",
    '0' to "—————",  '1' to "•————",  '2' to "••———",   '3' to "•••——",
    '4' to "••••—",  '5' to "•••••",  '6' to "—••••",   '7' to "——•••",
    '8' to "———••",  '9' to "————•"
)

/**
 * Uppercasing lets lowercase input match the keys. Codes are joined by single spaces, so a space
 * becomes a four-space gap: "SO S" gives "••• ———    •••".
 */
private fun String.toMorse(): String =
    uppercase().map { ch -> if (ch == ' ') "  " else morseMap[ch] ?: "?" }.joinToString(" ")

@Composable
fun MorseCodeEffect(content: String, fontColor: Color, modifier: Modifier = Modifier) {
    val morse = remember(content) { content.toMorse() }
    var displayed by remember(content) { mutableStateOf("") }
    var morseAlpha by remember(content) { mutableFloatStateOf(1f) }
    var textAlpha by remember(content) { mutableFloatStateOf(0f) }

    LaunchedEffect(content) {
        displayed = ""
        morseAlpha = 1f
        textAlpha = 0f
        // Type out morse, one symbol at a time
        for (ch in morse) {
            // Every character, spaces included, takes 80 ms, so "SOS" (11 characters of Morse)
            // types out in about 880 ms.
            displayed += ch
            delay(80)
        }
        delay(500)
        // Crossfade: morse out, text in
        val start = withFrameNanos { it }
        // 600 ms, in nanoseconds to match frame timestamps.
        val duration = 600_000_000L
        while (true) {
            // Fraction of the fade done, so 300 ms in gives 0.5 and both layers sit at half alpha;
            // clamping pins the final frame to exactly 0 and 1.
            val elapsed = (withFrameNanos { it } - start).toFloat() / duration
            morseAlpha = (1f - elapsed).coerceIn(0f, 1f)
            textAlpha = elapsed.coerceIn(0f, 1f)
            if (elapsed >= 1f) break
        }
    }

    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Morse characters, fading out once typed
        Text(text = displayed,
            modifier = Modifier.graphicsLayer {
                // The alpha is read inside the graphicsLayer block, so each fade frame updates
                // only the layer rather than recomposing the Text.
                alpha = morseAlpha
            },
            color = fontColor, style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
        )
        // The plain text is centred in the same Box over the Morse, so the two overlap while they
        // crossfade.
        Text(text = content,
            modifier = Modifier.graphicsLayer {
                alpha = textAlpha
            },
            color = fontColor, style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
        )
    }
}
