/*
 * Plays a timed falling-rain animation on a canvas, then fades the message text in over it. One
 * coroutine accumulates elapsed seconds from frame timestamps into animationTime. A second derives
 * the text's reveal progress from that clock, and the canvas reads the same clock to slow and fade
 * the rain. Both coroutines restart from zero whenever content changes, so a new message replays
 * the whole sequence.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.random.Random

private val matrixGreen = Color(0xFF00FF41)

@Composable
fun MatrixRainEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier
) {
    // Column positions live in state so each draw pass can advance them from the previous pass.
    // The list stays empty until the first draw knows the canvas width.
    val rainColumns = remember { mutableStateOf<List<RainColumn>>(emptyList()) }
    val animationTime = remember { mutableFloatStateOf(0f) }
    val contentRevealProgress = remember { mutableFloatStateOf(0f) }

    LaunchedEffect(content) {
        animationTime.floatValue = 0f
        // Zero means no frame has been seen yet, so the first frame only records its timestamp and
        // adds no time.
        var lastFrameTime = 0L
        // The clock stops advancing once it passes six seconds, after every fade below has
        // finished.
        while (animationTime.floatValue <= 6.0f) {
            withFrameNanos { frameTime ->
                if (lastFrameTime != 0L) {
                    val deltaTime = (frameTime - lastFrameTime) / 1_000_000_000f
                    animationTime.floatValue += deltaTime
                }
                lastFrameTime = frameTime
            }
        }
    }

    LaunchedEffect(content) {
        contentRevealProgress.floatValue = 0f
        var lastFrameTime = 0L
        while (contentRevealProgress.floatValue < 1f) {
            withFrameNanos { frameTime ->
                if (lastFrameTime != 0L) {
                    val deltaTime = (frameTime - lastFrameTime) / 1_000_000_000f
                    if (animationTime.floatValue > 3.5f) {
                        // Maps 3.5 to 5.0 seconds onto 0 to 1, so at 4.25 seconds progress is 0.5.
                        // Once it reaches 1 the loop ends.
                        contentRevealProgress.floatValue = ((animationTime.floatValue - 3.5f) / 1.5f).coerceIn(0f, 1f)
                    }
                }
                lastFrameTime = frameTime
            }
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(220.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.matchParentSize()) {
            val columnWidth = 12.dp.toPx()
            // At least one column is kept even when the canvas is narrower than one cell.
            val columnCount = max(1, (size.width / columnWidth).toInt())

            // Columns are rebuilt with a random start height, a speed from 0.3 to 1.0 and a trail
            // of 3 to 8 cells whenever the column count changes, such as after a width change.
            if (rainColumns.value.isEmpty() || rainColumns.value.size != columnCount) {
                rainColumns.value = (0 until columnCount).map { i ->
                    RainColumn(
                        x = i * columnWidth,
                        yPos = Random.nextFloat() * size.height,
                        speed = 0.3f + Random.nextFloat() * 0.7f,
                        trailLength = 3 + Random.nextInt(6),
                        cellSize = columnWidth,
                    )
                }
            }

            // Rain starts fading out after 3 seconds
            val rainAlpha = if (animationTime.floatValue > 3.0f)
                // Goes from 1 at 3 seconds to 0 at 4 seconds. It scales the step below, so the
                // rain slows to a stop rather than fading here.
                max(0f, 1f - ((animationTime.floatValue - 3.0f) / 1.0f)) else 1f

            rainColumns.value = rainColumns.value.map { column ->
                val newY = column.yPos + column.speed * rainAlpha * 8f
                // Wrapping at the height plus the trail length lets the whole trail leave the
                // bottom before the head restarts at the top.
                column.copy(yPos = newY % (size.height + column.trailLength * column.cellSize))
            }

            rainColumns.value.forEach { column ->
                val contentFade = if (animationTime.floatValue <= 3.5f)
                    // Drawn rain fades from full at 3.5 seconds to invisible at 4.5 seconds,
                    // overlapping the text fade-in.
                    1f else max(0f, 1f - ((animationTime.floatValue - 3.5f) / 1.0f))

                val headAlpha = 0.9f * contentFade
                drawRect(
                    color = Color.White.copy(alpha = headAlpha),
                    topLeft = Offset(column.x, column.yPos),
                    size = Size(column.cellSize * 0.6f, column.cellSize * 0.6f)
                )

                for (i in 1..column.trailLength) {
                    val y = column.yPos - (i * column.cellSize)
                    // Alpha falls linearly along the trail. With trailLength 4, cell 1 gets 0.6
                    // and cell 4 gets 0, each times contentFade.
                    val trailAlpha = (1f - (i.toFloat() / column.trailLength)) * 0.8f * contentFade
                    drawRect(
                        color = matrixGreen.copy(alpha = trailAlpha),
                        topLeft = Offset(column.x, y),
                        size = Size(column.cellSize * 0.5f, column.cellSize * 0.5f)
                    )
                }
            }
        }

        // The text is composed only once the reveal has started, and its alpha follows the
        // progress.
        if (contentRevealProgress.floatValue > 0f) {
            Text(
                text = content,
                modifier = Modifier
                    .align(Alignment.Center)
                    .alpha(contentRevealProgress.floatValue),
                color = matrixGreen,
                style = MaterialTheme.typography.headlineMedium.copy(
                    fontFamily = FontFamily.Monospace,
                    fontSize = 22.sp,
                )
            )
        }
    }
}
