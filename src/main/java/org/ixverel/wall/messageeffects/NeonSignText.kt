/*
 * Shows a string as a centred row of bold monospaced characters that light up one at a time and
 * then flicker at random, like a neon sign. A coroutine keyed on the content drives two pieces of
 * Compose state: a count of revealed characters and a list of per-character alphas. The row reads
 * both on every recomposition. Each alpha update assigns a changed copy of the list, which the
 * state treats as a new value, so the row redraws.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.random.Random

private val neonYellow = Color(0xFFFFE880)

@Composable
fun NeonSignEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier
) {
    // Keyed on content, so a new string starts with fresh state and the effect below restarts.
    var revealedCount by remember(content) { mutableIntStateOf(0) }
    var alphas by remember(content) {
        // Starts at 1f, but nothing shows yet because the row hides every index at or above
        // revealedCount, which is 0.
        mutableStateOf(List(content.length) { 1f })
    }

    LaunchedEffect(content) {
        // Opgang: letter voor letter
        revealedCount = 0
        alphas = List(content.length) { 0f }

        // Reveals one character every 120 ms, spaces included, so a 10-character string is fully
        // lit after 1200 ms.
        for (i in content.indices) {
            delay(120)
            revealedCount = i + 1
            alphas = alphas.toMutableList().also { it[i] = 1f }
        }

        // Flikker-loop
        while (true) {
            // Waits 2000 to 3999 ms between flickers, because the upper bound is exclusive.
            delay(Random.nextLong(2000, 4000))

            // Kies 1–3 random letters om te knipperen (geen spaties)
            val blinkCount = Random.nextInt(1, 4)
            // Picks one to three distinct non-space positions. If there are fewer candidates, take
            // returns them all, and an empty or all-space string flickers nothing while the loop
            // keeps running.
            val indicesToBlink = content.indices
                .filter { content[it] != ' ' }
                .shuffled()
                .take(blinkCount)

            // Dikke pregnante off-beweging
            val offDuration = Random.nextLong(60, 180)
            // Together with offDuration, one flicker keeps the chosen letters dimmed or gapped for
            // 130 to 249 ms before they return to full brightness.
            val gapDuration = 40L                        // kleine pauze
            val flashDuration = 30L                      // korte uit

            // 1. Gedimd uit
            alphas = alphas.toMutableList().also { it ->
                indicesToBlink.forEach { idx -> it[idx] = 0.3f }
            }
            delay(offDuration)

            // 2. Terug aan
            alphas = alphas.toMutableList().also { it ->
                indicesToBlink.forEach { idx -> it[idx] = 1f }
            }
            delay(gapDuration)

            // 3. Kort weer uit (tikfenomeen)
            alphas = alphas.toMutableList().also { it ->
                indicesToBlink.forEach { idx -> it[idx] = 0.3f }
            }
            delay(flashDuration)

            // 4. Uiteindelijk vol aan
            alphas = alphas.toMutableList().also { it ->
                indicesToBlink.forEach { idx -> it[idx] = 1f }
            }
        }
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            content.forEachIndexed { index, char ->
                val alpha = if (index < revealedCount) alphas[index] else 0f

                Text(
                    text = char.toString(),
                    color = neonYellow,
                    style = MaterialTheme.typography.headlineMedium.copy(
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Monospace
                    ),
                    modifier = Modifier
                        .graphicsLayer { this.alpha = alpha }
                )
            }
        }
    }
}
