/*
 * Wraps a drawing's composable in one visual effect, picked by matching a theme string against
 * MessageEffect constants. Pulse and shake drive an infinite transition and read its value inside
 * graphicsLayer, so each frame only changes the layer transform. Vignette, scanlines and grain
 * paint over the content after drawContent. A null or unmatched theme returns the content with no
 * wrapper.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlin.random.Random

/**
 * Applies one of the drawing themes in [MessageEffect.drawing] around a drawing: a gentle pulse,
 * a dark vignette, scanlines, a small shake or film grain. Any other theme (including SECRET,
 * which wraps the whole card instead) shows [content] unchanged.
 */
@Composable
fun DrawingEffectWrapper(theme: String?, content: @Composable () -> Unit) {
    when (theme) {
        MessageEffect.DRAW_PULSE -> {
            // Scale runs from 0.97 to 1.03 over 1200 ms and back again, a 2400 ms cycle.
            val scale by rememberInfiniteTransition(label = "pulse").animateFloat(
                initialValue = 0.97f, targetValue = 1.03f,
                animationSpec = infiniteRepeatable(tween(1200), RepeatMode.Reverse), label = "scale"
            )
            Box(Modifier.graphicsLayer { scaleX = scale; scaleY = scale }) { content() }
        }
        MessageEffect.DRAW_VIGNETTE -> Box(
            Modifier.drawWithContent {
                drawContent()
                // The gradient stays clear out to half the radius, then darkens to 60% black at a
                // radius of 0.7 times the longer side. For a 200×100 px drawing the radius is 140
                // px; the corners, about 112 px from the center, sit at 0.8 of it and are partly
                // darkened.
                drawRect(
                    Brush.radialGradient(
                        0.5f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.6f),
                        center = center, radius = size.maxDimension * 0.7f
                    )
                )
            }
        ) { content() }
        MessageEffect.DRAW_SCANLINES -> Box(
            Modifier.drawWithContent {
                drawContent()
                // Lines start at y = 0 and repeat every 4 dp while below the height, so a 100 dp
                // tall drawing gets 25 lines, the last at 96 dp.
                val step = 4.dp.toPx()
                var y = 0f
                while (y < size.height) {
                    drawLine(Color.Black.copy(alpha = 0.25f), Offset(0f, y), Offset(size.width, y), strokeWidth = 1.dp.toPx())
                    y += step
                }
            }
        ) { content() }
        MessageEffect.DRAW_SHAKE -> {
            // Moves between -2 and 2 dp, 90 ms each way, and the dp value is turned into pixels
            // inside the layer block.
            val shake by rememberInfiniteTransition(label = "shake").animateFloat(
                initialValue = -2f, targetValue = 2f,
                animationSpec = infiniteRepeatable(tween(90), RepeatMode.Reverse), label = "offset"
            )
            Box(Modifier.graphicsLayer { translationX = shake.dp.toPx() }) { content() }
        }
        MessageEffect.DRAW_GRAIN -> {
            // The ticking value is read in the draw, so each frame redraws with a new random seed.
            val tick by rememberInfiniteTransition(label = "grain").animateFloat(
                initialValue = 0f, targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(1000, easing = LinearEasing)), label = "tick"
            )
            Box(
                Modifier.drawWithContent {
                    drawContent()
                    // The seed is the integer part of tick × 1000, so over each second it climbs
                    // from 0 to about 1000, and equal seeds repaint identical noise.
                    val random = Random((tick * 1000).toInt())
                    // Draws 400 squares of 2 px, not dp, each randomly white or black at up to 30%
                    // alpha.
                    repeat(400) {
                        drawRect(
                            color = (if (random.nextBoolean()) Color.White else Color.Black).copy(alpha = random.nextFloat() * 0.3f),
                            topLeft = Offset(random.nextFloat() * size.width, random.nextFloat() * size.height),
                            size = Size(2f, 2f)
                        )
                    }
                }
            ) { content() }
        }
        else -> content()
    }
}
