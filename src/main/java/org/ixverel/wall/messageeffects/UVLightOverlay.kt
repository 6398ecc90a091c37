package org.ixverel.wall.messageeffects

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

/**
 * Tinted overlay that hides the content until tapped. A tap fades it out over 1.5s
 * while a translucent violet circle grows from the center to fill the screen.
 */
@Composable
fun UVLightOverlay(
    bgColor: Color,
    modifier: Modifier = Modifier
) {
    // Set once the overlay has been tapped
    var uvActive by remember { mutableStateOf(false) }

    // Circle center for the reveal; Offset.Zero falls back to the canvas center
    var revealCenter by remember { mutableStateOf(Offset.Zero) }

    // Overlay opacity: 0.92 until revealed, then fades out in 1.5s
    val overlayAlpha by animateFloatAsState(
        targetValue = if (uvActive) 0f else 0.92f,
        animationSpec = tween(1500),
        label = "uvOverlayAlpha"
    )
    val interactionSource = remember { MutableInteractionSource() }

    // Remove overlay once faded
    if (overlayAlpha > 0.01f) {
        // Clicks are disabled after the first tap, and nothing shown resets uvActive, so the
        // reveal runs only once.
        val enabled = !uvActive
        // Any press starts the reveal
        val onClick = remember { { uvActive = true } }

        // Fullscreen clickable — click anywhere to reveal
        Box(
            modifier = modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = null, // no ripple flash
                    enabled = enabled,
                    onClick = onClick
                ),
            contentAlignment = Alignment.TopStart
        ) {
            Canvas(modifier = Modifier.matchParentSize()) {
                // Read once so the rect and the circle use the same frame's value.
                val effectiveAlpha = overlayAlpha
                drawRect(color = bgColor.copy(alpha = effectiveAlpha))
                if (uvActive && effectiveAlpha > 0f) {
                    // Progress is the inverse of the fade: alpha 0.92 gives 0, 0.46 gives 0.5, and
                    // 0 gives 1, so the circle grows while the tint fades.
                    val revealProgress = 1f - (effectiveAlpha / 0.92f)
                    // Twice the shorter side, so a centered circle covers the corners well before
                    // the fade ends; on a 1080x2400 canvas it reaches 2160 against a half-diagonal
                    // of about 1316.
                    val maxRadius = size.minDimension * 2f
                    val radius = maxRadius * revealProgress
                    val center = if (revealCenter == Offset.Zero) this.center else revealCenter
                    drawCircle(
                        color = androidx.compose.ui.graphics.Color(0x33B400FF),
                        radius = radius,
                        center = center
                    )
                }
            }
        }
    }
}
