/*
 * Animates a fire burst behind a message: a frame loop spawns particles at the bottom edge, moves
 * and ages them, and after 2.5 seconds fades the text in over one second. The loop and the Canvas
 * share state. The Canvas writes its measured size into canvasW and canvasH, the loop reads that
 * size to place new particles, and the loop's particle list and textAlpha drive the next draw. The
 * loop ends once textAlpha reaches 1, after which the last particle positions stay drawn
 * unchanged.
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.sin
import kotlin.random.Random

// Flames rise from the bottom edge, then the content fades in over them
@Composable
fun FireBurnEffect(
    content: String,
    fontColor: Color,
    bgColor: Color,
    modifier: Modifier = Modifier
) {
    var particles by remember { mutableStateOf<List<FireParticle>>(emptyList()) }
    var elapsed by remember { mutableFloatStateOf(0f) }
    var textAlpha by remember { mutableFloatStateOf(0f) }
    var canvasW by remember { mutableFloatStateOf(0f) }
    var canvasH by remember { mutableFloatStateOf(0f) }

    // Keyed on content, so a new message restarts the animation, and the first line resets all
    // shared state.
    LaunchedEffect(content) {
        elapsed = 0f; particles = emptyList(); textAlpha = 0f
        var lastFrame = 0L
        while (textAlpha < 1f) {
            // The first frame only records its timestamp, so dt is never measured from zero.
            withFrameNanos { nanos ->
                if (lastFrame == 0L) { lastFrame = nanos; return@withFrameNanos }
                // Frame time in nanoseconds becomes seconds, so the speeds below are in pixels per
                // second.
                val dt = (nanos - lastFrame) / 1_000_000_000f
                lastFrame = nanos
                elapsed += dt

                val w = canvasW; val h = canvasH
                // The size is zero until the Canvas has drawn once, so nothing spawns before then,
                // though elapsed still advances.
                if (w > 0f && h > 0f) {
                    // Eight particles spawn each frame, across the middle 80% of the width, moving
                    // upward at 60 to 140 pixels per second.
                    val newParticles = List(8) {
                        // One draw for both, so life / maxLife starts at 1 and only falls.
                        val life = 0.8f + Random.nextFloat() * 0.8f
                        FireParticle(
                            x = w * 0.1f + Random.nextFloat() * w * 0.8f,
                            y = h,
                            vx = (Random.nextFloat() - 0.5f) * 60f,
                            vy = -(60f + Random.nextFloat() * 80f),
                            life = life,
                            maxLife = life,
                            size = 6f + Random.nextFloat() * 14f
                        )
                    }
                    // Subtracting 40 per second from the negative vy makes particles rise faster
                    // over time. The sine term adds sideways sway, and particles whose life runs
                    // out are dropped.
                    particles = (particles + newParticles).mapNotNull { p ->
                        val wobble = sin(elapsed * 5f + p.x * 0.05f) * 20f * dt
                        val nx = p.x + p.vx * dt + wobble
                        val ny = p.y + p.vy * dt
                        val nvy = p.vy - 40f * dt
                        val nl = p.life - dt
                        if (nl > 0f) p.copy(x = nx, y = ny, vy = nvy, life = nl) else null
                    }
                }
                // An elapsed time of 3.0 gives an alpha of 0.5, and 3.5 or later gives 1, which
                // stops the loop.
                textAlpha = if (elapsed > 2.5f) ((elapsed - 2.5f) / 1f).coerceIn(0f, 1f) else 0f
            }
        }
    }

    Box(modifier = modifier.fillMaxWidth().height(220.dp), contentAlignment = Alignment.TopStart) {
        Canvas(modifier = Modifier.matchParentSize()) {
            canvasW = size.width; canvasH = size.height
            drawRect(color = bgColor)
            particles.forEach { p ->
                val alpha = (p.life / p.maxLife)
                // Heat is 1 at the top and 0 at the bottom, so a particle at 20% of the height
                // gets heat 0.8 and is drawn white.
                val heat = 1f - (p.y / size.height).coerceIn(0f, 1f)
                val color = when {
                    heat > 0.7f -> Color(0xFFFFFFFF).copy(alpha = alpha * 0.85f)
                    heat > 0.5f -> Color(0xFFFFD700).copy(alpha = alpha * 0.85f)
                    heat > 0.3f -> Color(0xFFFF8C00).copy(alpha = alpha * 0.85f)
                    else        -> Color(0xFFFF4500).copy(alpha = alpha * 0.85f)
                }
                // Both the radius and the alpha shrink in proportion to the life that remains.
                drawCircle(color = color, radius = p.size * alpha, center = Offset(p.x, p.y))
            }
        }
        if (textAlpha > 0f) {
            // The text starts 30 pixels below center and rises into place as its alpha reaches 1.
            val lift = (1f - textAlpha) * 30f
            Text(
                text = content,
                modifier = Modifier
                    .align(Alignment.Center)
                    .graphicsLayer { alpha = textAlpha; translationY = lift },
                color = fontColor,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontWeight = FontWeight.Bold, fontSize = 24.sp
                ),
                textAlign = TextAlign.Center
            )
        }
    }
}
