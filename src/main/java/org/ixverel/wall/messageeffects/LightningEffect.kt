/*
 * Plays a timed lightning animation on a dark 200 dp canvas, then fades in the given text. A
 * coroutine keyed on the content advances a clock once per frame. In each phase it rewrites the
 * bolt point lists and the bolt, flash and text alphas held in Compose state. The Canvas draws
 * from those values and writes its measured size back, so the loop can scale new bolts; until the
 * first draw the size is zero and no bolts are made. generateBolt turns each straight line into
 * jittered segments.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random

/**
 * Colour of the wide translucent glow stroke; the thin core stroke on top uses lightningCore.
 */
private val lightningBlue = Color(0xFFE0F0FF)
private val lightningCore = Color(0xFFFFFFFF)

/**
 * Jagged lightning bolts flickering with a cool blue-white palette,
 * then the text electrifies and holds.
 */
@Composable
fun LightningEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier,
) {
    // Seconds since the animation started, summed from per-frame deltas.
    var time by remember { mutableFloatStateOf(0f) }
    var textAlpha by remember { mutableFloatStateOf(0f) }
    // Each inner list is one bolt's polyline, ordered from its top point to its bottom point.
    var bolts by remember { mutableStateOf<List<List<Offset>>>(emptyList()) }
    var boltAlpha by remember { mutableFloatStateOf(0f) }
    var flashAlpha by remember { mutableFloatStateOf(0f) }
    // Pixel size copied from the Canvas on every draw; zero until the first draw.
    var canvasW by remember { mutableFloatStateOf(0f) }
    var canvasH by remember { mutableFloatStateOf(0f) }
    // Clock time of the next residual spark, drawn from 1.5 up to 3.5 s.
    var nextReflash by remember { mutableFloatStateOf(1.5f + Random.nextFloat() * 2f) }

    // Keyed on content, so new text cancels the running loop and restarts it from these resets.
    LaunchedEffect(content) {
        time = 0f
        textAlpha = 0f
        boltAlpha = 0f
        flashAlpha = 0f
        bolts = emptyList()
        nextReflash = 1.5f + Random.nextFloat() * 2f
        // Zero marks the first frame, which only records its timestamp so that no delta is taken
        // against zero.
        var lastFrame = 0L
        while (true) {
            withFrameNanos { frameTime ->
                if (lastFrame == 0L) { lastFrame = frameTime; return@withFrameNanos }
                // Nanoseconds to seconds; a 16.6 ms frame gives dt ≈ 0.0166.
                val dt = (frameTime - lastFrame) / 1_000_000_000f
                lastFrame = frameTime
                time += dt

                when {
                    time < 1.5f -> {
                        // Lightning assault — multiple bolts flickering
                        if (bolts.isEmpty() && canvasW > 0 && canvasH > 0) {
                            // Fills the bolts as soon as a size is known, even in a frame outside
                            // the regeneration windows below. The three bolts start at 0.1, 0.4
                            // and 0.7 of the width on the top edge and end at 0.3, 0.55 and 0.8 on
                            // the bottom edge.
                            bolts = (0 until 3).map { i ->
                                val startX = canvasW * (0.1f + i * 0.3f)
                                // Depth 3 gives 8 segments, so each bolt has 9 points.
                                generateBolt(startX, 0f, canvasW * (0.3f + i * 0.25f), canvasH, 3)
                            }
                        }
                        // Strobe-like flickering
                        val flicker = time * 8f
                        // flicker counts eighths of a second, so the alpha toggles every 0.0625 s.
                        // At time 0.2, flicker is 1.6, its fraction is 0.6, and the alpha is 0.3.
                        boltAlpha = if (flicker % 1f < 0.5f) 1f else 0.3f

                        // Periodic flash (white burst)
                        flashAlpha = (flashAlpha - dt * 6f).coerceAtLeast(0f)
                        // True while flicker's integer part is even, e.g. time 0 to 0.125 and 0.25
                        // to 0.375. In those windows the bolts are regenerated on every frame, so
                        // their shape jitters.
                        if (canvasW > 0 && canvasH > 0 && ((flicker.toInt() % 2 == 0))) {
                            bolts = (0 until 3).map { i ->
                                val startX = canvasW * (0.1f + i * 0.3f)
                                generateBolt(startX, 0f, canvasW * (0.3f + i * 0.25f), canvasH, 3)
                            }
                            // No flash in the first 0.3 s. After that, each even window resets the
                            // flash to 0.6, and it decays at 6 per second in between.
                            if (time > 0.3f) flashAlpha = 0.6f
                        }
                    }

                    else -> {
                        // Power dying down — bolts fade, text electrifies
                        boltAlpha = (boltAlpha - dt * 3f).coerceAtLeast(0f)
                        // From 0.6 the flash is gone in 0.15 s; bolt alpha falls from 1 to zero in
                        // a third of a second.
                        flashAlpha = (flashAlpha - dt * 4f).coerceAtLeast(0f)

                        // Linear ramp over 0.8 s: time 1.9 gives 0.5, and from 2.3 s on the text
                        // is fully opaque.
                        textAlpha = ((time - 1.5f) / 0.8f).coerceIn(0f, 1f)

                        // Occasional residual sparks
                        if (time >= nextReflash && canvasW > 0 && canvasH > 0) {
                            // Two residual bolts start at 0.15 and 0.55 of the width and slant 0.2
                            // of the width to the right by the bottom edge.
                            bolts = (0 until 2).map { i ->
                                val startX = canvasW * (0.15f + i * 0.4f)
                                generateBolt(startX, 0f, startX + canvasW * 0.2f, canvasH, 3)
                            }
                            boltAlpha = 1f
                            flashAlpha = 0.5f
                            // Sparks repeat every 2 to 4 s; the first one comes at 1.5 to 3.5 s.
                            nextReflash = time + 2f + Random.nextFloat() * 2f
                        }
                    }
                }
            }
            // Checked after each frame. Past 15 s the loop ends and all state keeps its last
            // values, so the text stays shown.
            if (time > 15f) break
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(200.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Lightning canvas
        Canvas(modifier = Modifier.matchParentSize()) {
            // Written during drawing; these writes are what let the frame loop start generating
            // bolts.
            canvasW = size.width
            canvasH = size.height

            // This opaque fill repaints the whole canvas on each draw, so earlier bolts never
            // persist.
            drawRect(Color(0xFF0A0A1A))

            // Draw bolts with glow
            if (boltAlpha > 0f && bolts.isNotEmpty()) {
                for (bolt in bolts) {
                    // A polyline needs two points to form a segment.
                    if (bolt.size < 2) continue
                    // Glow
                    val glowPath = Path().apply {
                        moveTo(bolt[0].x, bolt[0].y)
                        // The first point is used by moveTo, so only the rest become lineTo calls.
                        for (p in bolt.drop(1)) lineTo(p.x, p.y)
                    }
                    // Drawn first, so the 2 px core of the same shape sits on top of this 8 px
                    // glow.
                    drawPath(
                        glowPath,
                        color = lightningBlue.copy(alpha = boltAlpha * 0.4f),
                        style = Stroke(width = 8f, cap = StrokeCap.Round),
                    )
                    // Core
                    val corePath = Path().apply {
                        moveTo(bolt[0].x, bolt[0].y)
                        for (p in bolt.drop(1)) lineTo(p.x, p.y)
                    }
                    drawPath(
                        corePath,
                        color = lightningCore.copy(alpha = boltAlpha),
                        style = Stroke(width = 2f, cap = StrokeCap.Round),
                    )
                }
            }

            // White flash overlay
            if (flashAlpha > 0f) {
                // Scaled by 0.3, so the highest flash value, 0.6, tints the canvas at 0.18 alpha.
                drawRect(Color.White.copy(alpha = flashAlpha * 0.3f))
            }
        }

        // Text emerges
        if (textAlpha > 0f) {
            // Composed only once textAlpha rises above zero, after 1.5 s, and centred over the
            // canvas.
            Text(
                text = content,
                modifier = Modifier
                    .align(Alignment.Center)
                    .alpha(textAlpha),
                color = fontColor,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.SansSerif,
                ),
            )
        }
    }
}

/** Recursive midpoint displacement for jagged lightning path */
private fun generateBolt(
    startX: Float, startY: Float,
    endX: Float, endY: Float,
    depth: Int,
): List<Offset> {
    // Base case is a plain segment. Each level doubles the segment count, so depth n yields 2^n +
    // 1 points.
    if (depth == 0) return listOf(Offset(startX, startY), Offset(endX, endY))

    // The jitter is a fixed pixel range of ±30 across and ±20 down at every depth, not scaled to
    // the canvas or the segment length.
    val midX = (startX + endX) / 2f + (Random.nextFloat() * 60f - 30f)
    val midY = (startY + endY) / 2f + (Random.nextFloat() * 40f - 20f)

    // The right half's first point repeats the left half's last point, the midpoint, so it is
    // dropped to avoid a duplicate vertex.
    return generateBolt(startX, startY, midX, midY, depth - 1) +
        generateBolt(midX, midY, endX, endY, depth - 1).drop(1)
}
