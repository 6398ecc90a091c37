/*
 * Renders a message as a hologram: a cyan monospace headline with a faint offset glow copy, drawn
 * over thin horizontal scan lines that drift upward. The whole text also dips in opacity at random
 * intervals. A frame loop, restarted for each content value, advances three shared float states:
 * scroll position, flicker alpha and canvas height. The composable reads those states while
 * drawing, and the canvas writes its measured height back so the loop can wrap the scroll by the
 * real height.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import kotlin.math.floor
import kotlin.random.Random

private val HologramCyan = Color(0xFF00D4FF)

@Composable
fun HologramEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier
) {
    // Scroll position in pixels; it only decreases and is wrapped by adding the height, so it
    // stays roughly within (-h, 0].
    val scanLineY = remember { mutableFloatStateOf(0f) }
    val flickerAlpha = remember { mutableFloatStateOf(1f) }
    val canvasHeight = remember { mutableFloatStateOf(0f) }

    // Keyed on content, so a new message resets the timers and the flicker schedule, while
    // scanLineY keeps its current value.
    LaunchedEffect(content) {
        var lastTime = 0L
        var elapsed = 0f
        // The first flicker comes after 2 to 4 seconds of elapsed time.
        var nextFlicker = 2f + Random.nextFloat() * 2f
        var inFlicker = false
        var flickerEnd = 0f

        while (true) {
            withFrameNanos { now ->
                // The first frame only records the timestamp
                if (lastTime != 0L) {
                    // Frame timestamps are in nanoseconds; using real dt keeps scroll speed and
                    // flicker timing independent of frame rate.
                    val dt = (now - lastTime) / 1_000_000_000f
                    elapsed += dt

                    // Scan lines scroll upward slowly
                    val h = if (canvasHeight.floatValue > 0f) canvasHeight.floatValue else 200f
                    // 60 px per second; at 60 fps dt is about 0.0167 s, so about 1 px per frame.
                    scanLineY.floatValue -= 60f * dt  // Scroll up relative
                    if (scanLineY.floatValue < -h) {
                        // Adding h instead of resetting to 0 keeps the remainder; for example,
                        // -201 with h = 200 becomes -1.
                        scanLineY.floatValue += h
                    }

                    // Occasional flicker — brief transparency dip
                    if (!inFlicker && elapsed >= nextFlicker) {
                        inFlicker = true
                        // A dip lasts 0.05 to 0.13 s and ends on the first frame at or past
                        // flickerEnd, so it can run up to one frame longer.
                        flickerEnd = elapsed + 0.05f + Random.nextFloat() * 0.08f
                    }
                    if (inFlicker) {
                        flickerAlpha.floatValue = 0.3f
                        if (elapsed >= flickerEnd) {
                            inFlicker = false
                            flickerAlpha.floatValue = 1.0f
                            // The next dip is scheduled 2 to 4 s after the previous one ended.
                            nextFlicker = elapsed + 2f + Random.nextFloat() * 2f
                        }
                    }
                }
                lastTime = now
            }
        }
    }

    // Both text layers read flickerAlpha, so during a dip the glow falls to 0.35 × 0.3 alpha and
    // the main text to 0.3. The glow is drawn first, shifted 2 dp, so the main text paints over
    // it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        // Scan lines overlay
        Canvas(modifier = Modifier.matchParentSize()) {
            // Written during drawing and read by the frame loop for wrapping.
            canvasHeight.floatValue = size.height
            val lineSpacing = 4.dp.toPx()
            // Covers the height plus one spacing of shift; the loop below runs one index further,
            // and the range check drops lines past the bottom.
            val totalLines = floor((size.height + lineSpacing) / lineSpacing).toInt() + 1
            // Wrap into [0, lineSpacing) even for negative scroll positions
            val offset = (scanLineY.floatValue % lineSpacing + lineSpacing) % lineSpacing
            for (i in 0..totalLines) {
                val y = offset + i * lineSpacing
                if (y in 0f..size.height) {
                    drawLine(
                        color = HologramCyan.copy(alpha = 0.15f),
                        start = Offset(0f, y),
                        end = Offset(size.width, y),
                        strokeWidth = 1f
                    )
                }
            }
        }

        // Text with flicker alpha and subtle cyan tint
        // Glow layer: offset behind, dim cyan
        Text(
            text = content,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontFamily = FontFamily.Monospace
            ),
            color = HologramCyan.copy(alpha = flickerAlpha.floatValue * 0.35f),
            modifier = Modifier.padding(start = 2.dp, top = 2.dp)
        )

        // Main text layer
        Text(
            text = content,
            style = MaterialTheme.typography.headlineMedium.copy(
                fontFamily = FontFamily.Monospace
            ),
            color = HologramCyan,
            modifier = Modifier.alpha(flickerAlpha.floatValue)
        )
    }
}
