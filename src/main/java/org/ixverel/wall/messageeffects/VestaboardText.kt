/*
 * Renders a string as a centred row of dark tiles that flip into view from left to right. One
 * coroutine raises a shared reveal counter every 110 ms, and each tile compares its index with
 * that counter. When a tile becomes revealed, its own effect animates an X-axis rotation and its
 * letter turns from transparent to the light colour. Spaces count toward the counter and the
 * timing but are drawn as narrow gaps.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * Vestaboard look — characters flip into a split-flap row, one after another.
 *
 * Animation: each tile rotates around the X axis from -90deg to 0deg
 * when it becomes revealed, giving the illusion of a flip card settling into place.
 */
@Composable
fun VestaboardText(content: String) {
    // Vestaboard colour palette
    val tileBg = Color(0xFF1C1040)
    val tileTxt = Color(0xFFF0E8CC)
    val splitLine = Color(0xFF080510)

    // How many characters have been revealed so far
    var revealedCount by remember(content) { mutableIntStateOf(0) }

    LaunchedEffect(content) {
        revealedCount = 0
        // Spaces also take a 110 ms step, so "HI YO" finishes revealing after 5 × 110 = 550 ms.
        content.forEachIndexed { idx, _ ->
            delay(110L)
            // Storing idx + 1 after each delay makes the first tile appear only after one full
            // delay, not at time zero.
            revealedCount = idx + 1
        }
    }

    Row(
        modifier = Modifier.padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The rotation state and effect are created before the space check, so they exist for
        // every character, spaces included.
        content.forEachIndexed { index, ch ->
            val revealed = index < revealedCount

            // Animate rotation: 0f = fully flipped in, -90f = flipped out (above)
            val rotation = remember(content, index) { Animatable(-90f) }
            // Keyed on the revealed flag, so the flip starts once when the flag turns true; while
            // it is false the tile stays at -90.
            LaunchedEffect(revealed) {
                if (revealed) {
                    rotation.animateTo(
                        targetValue  = 0f,
                        animationSpec = tween(durationMillis = 90)
                    )
                }
            }

            if (ch == ' ') {
                Spacer(Modifier.width(10.dp))
                // Acts as continue: a space gets a 10 dp gap instead of a 26 dp tile (24 dp plus 1
                // dp padding on each side).
                return@forEachIndexed
            }

            Box(
                modifier = Modifier
                    .padding(horizontal = 1.dp, vertical = 2.dp)
                    .size(width = 24.dp, height = 32.dp)
                    .graphicsLayer {
                        // At -90 the tile is edge-on and unseen, and at 0 it faces the viewer,
                        // reached 90 ms after reveal.
                        rotationX       = rotation.value
                        // Scaling by density keeps the perspective of the flip similar across
                        // screen densities.
                        cameraDistance  = 8f * density
                    }
                    .clip(RoundedCornerShape(3.dp))
                    .background(tileBg),
                contentAlignment = Alignment.Center
            ) {
                // Text stays in the layout while transparent, so the tile's size does not change
                // when its letter appears.
                Text(
                    text     = ch.uppercase(),
                    color    = if (revealed) tileTxt else Color.Transparent,
                    style = MaterialTheme.typography.titleMedium.copy( fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace )
                )

                // Split line across the middle — Vestaboard card look
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(color = splitLine)
                )
            }
        }
    }
}
