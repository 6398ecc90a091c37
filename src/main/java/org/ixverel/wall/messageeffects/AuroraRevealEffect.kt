/*
 * Draws a dark 200 dp panel with four translucent sine-wave bands that drift over time, then fades
 * the given text in on top. A frame-clock loop accumulates elapsed seconds into Compose state, and
 * the Canvas reads that state to draw each band via drawAuroraBand as a closed wavy polygon. The
 * same loop sets the text alpha and ends once elapsed passes twelve seconds; it restarts from zero
 * whenever content changes.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.PI
import kotlin.math.sin

/**
 * Drawn in list order, so later bands paint over earlier ones.
 */
private val auroraBands =
    listOf(
        AuroraBand(Color(0xFF00FF87), 0.20f, 0.08f, 1.8f, 0f, 0.4f, 0.18f),
        AuroraBand(Color(0xFF8A2BE2), 0.32f, 0.10f, 1.3f, 1.2f, 0.3f, 0.20f),
        AuroraBand(Color(0xFF00CED1), 0.44f, 0.09f, 2.1f, 2.5f, 0.5f, 0.16f),
        AuroraBand(Color(0xFFFF6EC7), 0.28f, 0.07f, 1.6f, 0.8f, 0.35f, 0.14f),
    )

private fun DrawScope.drawAuroraBand(
    band: AuroraBand,
    time: Float,
    alpha: Float,
) {
    val w = size.width
    val h = size.height
    val twoPi = (2f * PI).toFloat()

    // Build a closed polygon (top edge forward, bottom edge back) so the band
    // has real thickness with wavy top and bottom edges.
    val xSteps = 60
    val path = Path()
    val dx = w / xSteps
    for (i in 0..xSteps) {
        val x = i * dx
        // Top edge y = (centerYFrac + amplitude × sin) × h; for the first band with h = 400 px it
        // swings 80 ± 32 px through 1.8 cycles across the width.
        val top = (band.centerYFrac + band.amplitude * sin(x / w * band.frequency * twoPi + band.phase + time * band.speed)) * h
        if (i == 0) {
            path.moveTo(x, top)
        } else {
            path.lineTo(x, top)
        }
    }
    for (i in xSteps downTo 0) {
        val x = i * dx
        // Bottom adds bandHeightFrac plus a half-amplitude sine at 1.3× frequency and 0.8× speed,
        // so thickness wobbles; for the first band it stays between 0.14 and 0.22 of h and never
        // crosses the top edge.
        val bottom =
            (
                band.centerYFrac +
                    band.amplitude * sin(x / w * band.frequency * twoPi + band.phase + time * band.speed) +
                    band.bandHeightFrac +
                    band.amplitude * 0.5f * sin(x / w * band.frequency * 1.3f * twoPi + band.phase + 1.1f + time * band.speed * 0.8f)
            ) * h
        path.lineTo(x, bottom)
    }
    path.close()
    // Bands are always drawn at 40% of the alpha argument, which this file passes as 1.
    drawPath(path, color = band.color.copy(alpha = alpha * 0.40f))
}

@Composable
fun AuroraRevealEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier,
) {
    val elapsed = remember { mutableFloatStateOf(0f) }
    val textAlpha = remember { mutableFloatStateOf(0f) }

    LaunchedEffect(content) {
        elapsed.floatValue = 0f
        textAlpha.floatValue = 0f
        var lastNanos = 0L
        while (true) {
            withFrameNanos { frameNanos ->
                if (lastNanos == 0L) {
                    lastNanos = frameNanos
                } else {
                    val dt = (frameNanos - lastNanos) / 1_000_000_000f
                    lastNanos = frameNanos
                    elapsed.floatValue += dt
                    // Text stays hidden for two seconds, then ramps linearly: elapsed 2.5 s gives
                    // alpha 0.5, and 3 s or later gives 1.
                    textAlpha.floatValue =
                        if (elapsed.floatValue > 2f) {
                            ((elapsed.floatValue - 2f) / 1f).coerceIn(0f, 1f)
                        } else {
                            0f
                        }
                }
            }
            // Elapsed stops changing here, so the drawn bands hold their final shape.
            if (elapsed.floatValue > 12f) break
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            drawRect(Color(0xFF060612))
            auroraBands.forEach { band -> drawAuroraBand(band, elapsed.floatValue, 1f) }
        }
        // Text is only composed once alpha is positive, after two seconds.
        if (textAlpha.floatValue > 0f) {
            Text(
                text = content,
                modifier = Modifier
                    .align(Alignment.Center)
                    .alpha(textAlpha.floatValue),
                color = fontColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
    }
}
