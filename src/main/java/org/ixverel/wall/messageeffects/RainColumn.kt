/*
 * Data for one column: x, speed, trail length and cell size are fixed, and only yPos can change.
 */
package org.ixverel.wall.messageeffects

internal data class RainColumn(
    val x: Float,
    var yPos: Float,
    val speed: Float,
    val trailLength: Int,
    val cellSize: Float,
)
