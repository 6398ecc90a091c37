package org.ixverel.wall.messageeffects

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/**
 * Cyberpunk RGB-split glitch that runs for ~3 s and fades out.
 */
@Composable
fun GlitchEffect(content: String, fontColor: Color, modifier: Modifier = Modifier) {
    // Keyed on content so a new string restarts at 0; the offsets below are not keyed and carry
    // over until the effect overwrites them.
    var elapsed by remember(content) { mutableFloatStateOf(0f) }
    var redOffsetX by remember { mutableStateOf(0.dp) }
    var cyanOffsetX by remember { mutableStateOf(0.dp) }
    var baseOffsetX by remember { mutableStateOf(0.dp) }
    var baseOffsetY by remember { mutableStateOf(0.dp) }

    // Run glitch logic once per string and auto-stop after ~3 s
    LaunchedEffect(content) {
        // Cleared again here because a relaunch for the same key would otherwise exit the loop
        // immediately.
        elapsed = 0f
        var last = 0L
        while (elapsed < 3f) {
            withFrameNanos { nanos ->
                if (last != 0L) elapsed += (nanos - last) / 1_000_000_000f
                last = nanos
            }

            // Glitch intensity: full for first 1.5 s, linear decay to 0 at 2.5 s, then stays 0
            val intensity = when {
                elapsed < 1.5f -> 1f
                elapsed < 2.5f -> 1f - ((elapsed - 1.5f) / 1f)   // 1 → 0 between 1.5 s and 2.5 s
                else -> 0f
            }
            // Shrinks the jitter range with the fade; e.g. at 2.0 s intensity is 0.5, so offsets
            // stay within ±2.5 dp.
            val maxOff = 5.dp * intensity
            redOffsetX = rand(maxOff)
            cyanOffsetX = rand(maxOff)
            baseOffsetX = rand(maxOff)
            baseOffsetY = rand(maxOff)
        }

        // Reset all offsets to 0 so the text ends up perfectly centered
        redOffsetX = 0.dp
        cyanOffsetX = 0.dp
        baseOffsetX = 0.dp
        baseOffsetY = 0.dp
    }

    // Alpha of the colored glitch layers, fading out between 1.5 s and 2.5 s
    val glitchAlpha = when {
        elapsed < 1.5f -> .55f            // constant for first 1.5 s
        elapsed < 2.5f -> .55f * (1f - ((elapsed - 1.5f) / 1f))  // linear fade to 0 by 2.5 s
        else -> 0f                         // invisible afterwards
    }


    Box(modifier.fillMaxWidth().padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
        // Skips the red and cyan layers entirely once faded, so only the base text is composed
        // after 2.5 s.
        if (glitchAlpha > 0f) {
            Text(
                content,
                Modifier.offset(x = redOffsetX),
                color = Color.Red.copy(alpha = glitchAlpha),
                style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
            )
            Text(
                content,
                Modifier.offset(x = cyanOffsetX),
                color = Color(0xFF00FFFF).copy(alpha = glitchAlpha),
                style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
            )
        }
        Text(
            content,
            Modifier.offset(x = baseOffsetX, y = baseOffsetY),
            color = fontColor,
            style = MaterialTheme.typography.headlineMedium.copy(fontFamily = FontFamily.Monospace)
        )
    }
}

/**
 * Returns a value uniform in [-f, f); e.g. f = 5.dp gives -5..5 dp, and f = 0.dp always gives
 * 0.dp.
 */
private fun rand(f: Dp) = ((Random.nextFloat() * 2f - 1f) * f.value).dp
