/*
 * Holds a drop's fixed centre and color, a mutable radius and a separate maxRadius.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.ui.graphics.Color

data class WaterDrop(
    val x: Float,
    val y: Float,
    var radius: Float,
    val maxRadius: Float,
    val color: Color,
)
