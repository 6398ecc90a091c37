package org.ixverel.wall.messageeffects

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.random.Random

@Composable
fun WatercolorText(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier
) {
    // Plain list, not snapshot state: the canvas sees changes only because it also reads
    // animationFrameTick, so any edit to drops must be followed by a tick bump.
    val drops = remember(content) { mutableListOf<WaterDrop>() }
    // Keyed on content so a new message restarts hidden, while canvas size survives because it is
    // not keyed.
    var textAlpha by remember(content) { mutableFloatStateOf(0f) }
    var animationFrameTick by remember(content) { mutableStateOf(0) }

    // Remember canvas dimensions for consistent coordinate generation
    var canvasWidth by remember { mutableFloatStateOf(1f) }
    var canvasHeight by remember { mutableFloatStateOf(1f) }

    // Cancelled and relaunched when content changes, so an unfinished animation never keeps
    // running into the next message.
    LaunchedEffect(content) {
        // Reset state when content changes inside the LaunchedEffect scope
        drops.clear()
        textAlpha = 0f


        val dropAppearDuration = 0.8f // Each drop grows over 0.8 seconds
        val textAppearDuration = 0.4f // Text fades in over 0.4 seconds
        val totalDrops = 20 // Total drops per spawn sequence
        val totalSpawnDuration = 1.5f // All 20 drops spawned over 1.5 seconds

        var elapsedTime = 0f
        var lastFrameTime = 0L
        val spawnTimes = mutableListOf<Float>() // Track when each drop was spawned

        // Ends once textAlpha reaches 1, after which no frames are requested and the drawing stays
        // still.
        do {
            withFrameNanos { frameTimeNanos ->
                if (lastFrameTime != 0L) {
                    // The first frame only records lastFrameTime, so elapsed time starts at zero
                    // from the second frame rather than from a launch-time guess.
                    val deltaTime = (frameTimeNanos - lastFrameTime) / 1_000_000_000f
                    elapsedTime += deltaTime



                    // Add new drops periodically
                    val targetDrops = ((elapsedTime / totalSpawnDuration) * totalDrops).toInt()
                    // targetDrops grows about 13.3 per second (20 over 1.5 s), so one long frame
                    // can add several drops at once; the cap keeps the total at 20.
                    while (drops.size < minOf(targetDrops, totalDrops)) {
                        val spawnTime = elapsedTime
                        // Use measured canvas dimensions if available, otherwise fallback
                        val canvasW = if (canvasWidth > 1f) canvasWidth else 400f
                        val canvasH = if (canvasHeight > 1f) canvasHeight else 200f
                        val lighterDrop = Random.nextBoolean()
                        val randomX = Random.nextFloat() * canvasW
                        val randomY = Random.nextFloat() * canvasH
                        // Final radius is in [30, 80) px.
                        val randomMaxRadius = Random.nextFloat() * 50f + 30f
                        drops.add(
                            WaterDrop(
                                x = randomX,
                                y = randomY,
                                radius = 0f,
                                maxRadius = randomMaxRadius,
                                color = fontColor.copy(
                                    alpha = if (lighterDrop) 0.4f else 0.7f
                                )
                            )
                        )
                        spawnTimes.add(spawnTime)
                    }
                    // Update all drops based on their individual timing
                    for (i in drops.indices) {
                        // spawnTimes is appended in step with drops, so the fallback (age zero)
                        // only applies if the two lists ever fall out of step.
                        val dropSpawnTime = if (i < spawnTimes.size) spawnTimes[i] else elapsedTime
                        val dropElapsedTime = elapsedTime - dropSpawnTime

                        // Calculate individual progress for this drop (0.0 to 1.0)
                        val individualProgress =
                            (dropElapsedTime / dropAppearDuration).coerceIn(0f, 1f)
                        // Radius grows linearly over 0.8 s; a drop spawned at 1.0 s is at half
                        // size at 1.4 s and full size from 1.8 s.
                        drops[i] = drops[i].copy(
                            radius = drops[i].maxRadius * individualProgress
                        )
                    }

                    // Trigger recomposition
                    animationFrameTick += 1

                    // Gradually fade in the text after a delay
                    if (elapsedTime >= 2f) { // Start text fade after 2 seconds
                        // Text runs from 0 at 2.0 s to 1 at 2.4 s; the last drop reaches full size
                        // by about 2.3 s, so all drops are done before the loop exits.
                        textAlpha = ((elapsedTime - 2f) / textAppearDuration).coerceIn(0f, 1f)
                    }
                }
                lastFrameTime = frameTimeNanos
            }
        } while (textAlpha < 1f) // Continue until text is fully visible
    }

    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        // Canvas with fixed height for animation - positioned above text
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
        ) {
            // Measured size is written here and read by the spawn loop; drops spawned before the
            // first draw use the 400x200 fallback.
            Canvas(modifier = Modifier.matchParentSize()) {
                // Update canvas dimensions for consistent coordinate generation
                canvasWidth = size.width
                canvasHeight = size.height

                // Reading the tick subscribes this draw block, so each bump redraws even though
                // drops itself is not observable.
                animationFrameTick // Read tick to trigger redraw when drops update
                drops.forEach { drop ->
                    drawCircle(
                        color = drop.color,
                        radius = drop.radius,
                        center = Offset(drop.x, drop.y)
                    )
                }
            }
        }

        // Text positioned under the drops
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = content,
                color = fontColor,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.alpha(textAlpha)
            )
        }
    }
}
