/*
 * Parameters of one animated wave band: color, vertical placement, wave shape, speed, thickness.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.ui.graphics.Color

internal data class AuroraBand(
    val color: Color,
    val centerYFrac: Float,
    val amplitude: Float,
    val frequency: Float,
    val phase: Float,
    val speed: Float,
    val bandHeightFrac: Float,
)
