/*
 * Plays a black-hole animation for a message. A frame loop advances a clock and creates 120
 * particles once the canvas width is known. It spirals them inward for two seconds, and the canvas
 * then fades them while a central black disc swells and collapses until three seconds. After that
 * the message text pops in. The loop and the canvas share remembered Compose state: the draw pass
 * writes `canvasW` and the loop reads it, so particles appear only after the first draw.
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
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Non-white particles take one of these colors at random.
 */
private val vortexColors = listOf(
    Color(0xFF2B0057),
    Color(0xFF0D0A3A),
    Color(0xFF1A0533),
    Color(0xFF000000),
)

@Composable
fun BlackHoleEffect(content: String, fontColor: Color, modifier: Modifier = Modifier) {
    var elapsed by remember { mutableFloatStateOf(0f) }
    var particles by remember { mutableStateOf(emptyList<VortexParticle>()) }
    var textAlpha by remember { mutableFloatStateOf(0f) }
    var textScale by remember { mutableFloatStateOf(0f) }
    var canvasW by remember { mutableFloatStateOf(0f) }

    // Keyed on `content`, so a new message resets all state and restarts the animation.
    LaunchedEffect(content) {
        elapsed = 0f; particles = emptyList(); textAlpha = 0f; textScale = 0f
        var last = 0L; var init = false
        while (true) {
            withFrameNanos { now ->
                if (last == 0L) { last = now; return@withFrameNanos }
                val dt = (now - last) / 1_000_000_000f; last = now; elapsed += dt
                // Particles are spawned once the canvas has reported its width
                if (canvasW > 0f && !init) {
                    init = true; val r = canvasW * 0.7f
                    // Each particle gets a random angle, a radius of 20–100% of 0.7 × width and an
                    // angular speed of 1.5–3.5 in either direction. It also gets an inward speed
                    // of 30–90, a color and a dot size: 2–5 for white, which is about 8% of
                    // particles, and 3–11 otherwise.
                    particles = (0 until 120).map {
                        val isWhite = Random.nextFloat() < 0.08f
                        VortexParticle(
                            Random.nextFloat() * 2f * PI.toFloat(),
                            r * (Random.nextFloat() * 0.8f + 0.2f),
                            (Random.nextFloat() * 2f + 1.5f) * (if (Random.nextBoolean()) 1f else -1f),
                            Random.nextFloat() * 60f + 30f,
                            if (isWhite) Color.White else vortexColors[Random.nextInt(vortexColors.size)],
                            if (isWhite) Random.nextFloat() * 3f + 2f else Random.nextFloat() * 8f + 3f
                        )
                    }
                }
                // Spiral inwards with increasing speed; particles reaching the center respawn at the rim
                if (elapsed < 2f && canvasW > 0f) {
                    // `acc` scales both speeds, from 1 at the start to 5 at two seconds, so the
                    // spiral speeds up.
                    val mr = canvasW * 0.7f; val acc = elapsed * 2f + 1f
                    particles = particles.map { p ->
                        val na = p.angle + p.angularVelocity * dt * acc
                        val nr = (p.radius - p.radialVelocity * dt * acc).coerceAtLeast(0f)
                        // A particle within 4 px of the center respawns at 50–100% of the rim
                        // radius, with a new angle.
                        if (nr < 4f) p.copy(angle = Random.nextFloat() * 2f * PI.toFloat(), radius = mr * (Random.nextFloat() * 0.5f + 0.5f))
                        else p.copy(angle = na, radius = nr)
                    }
                }
                // Text pops in with a slight overshoot
                if (elapsed > 3f) {
                    val tp = ((elapsed - 3f) / 0.6f).coerceIn(0f, 1f)
                    // For `tp` from 0 to 0.7 the scale grows to 1.15, then it eases back to 1.0.
                    // For example, `tp` 0.85 gives 1.075.
                    textScale = if (tp < 0.7f) (tp / 0.7f) * 1.15f else 1.15f - ((tp - 0.7f) / 0.3f) * 0.15f
                    textAlpha = tp
                }
            }
            // After this break all values keep their last state, so the text stays shown.
            if (elapsed > 12f) break
        }
    }
    Box(modifier.fillMaxWidth().height(220.dp)) {
        Canvas(Modifier.matchParentSize()) {
            // Writing the width here is what lets the frame loop spawn particles.
            canvasW = size.width; val cx = size.width / 2f; val cy = size.height / 2f
            drawRect(Color.Black)
            if (elapsed < 3f) {
                particles.forEach {
                    val px = cx + it.radius * cos(it.angle); val py = cy + it.radius * sin(it.angle)
                    // Particles dim as they near the center, where `radius` reaches 0.
                    val fade = (it.radius / (size.width * 0.7f)).coerceIn(0f, 1f)
                    // Between two and three seconds, alpha falls linearly to zero.
                    val a = if (elapsed < 2f) fade * 0.9f else fade * 0.9f * (1f - (elapsed - 2f) / 1f)
                    if (a > 0f) drawCircle(it.color.copy(alpha = a), it.size, Offset(px, py))
                }
                // The hole grows slowly, then swells and collapses again
                val bhr = if (elapsed < 2f) elapsed * 20f else { val f = (elapsed - 2f) / 1f; (if (f < 0.5f) f * 2f else 1f - (f-0.5f)*2f) * size.width * 0.4f }
                val bhs = if (elapsed < 2f) 8f else 48f
                drawCircle(Color.Black, bhr + bhs, Offset(cx, cy))
            }
        }
        // The text is only composed once the loop sets alpha above zero, after three seconds.
        if (textAlpha > 0f) {
            Text(content, Modifier.align(Alignment.Center).graphicsLayer { alpha = textAlpha; scaleX = textScale; scaleY = textScale },
                fontColor, textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold))
        }
    }
}
