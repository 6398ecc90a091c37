/*
 * Holds one particle's position as a mutable angle and radius, with fixed velocities, color and
 * size.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.ui.graphics.Color

internal data class VortexParticle(
    var angle: Float,
    var radius: Float,
    val angularVelocity: Float,
    val radialVelocity: Float,
    val color: Color,
    val size: Float,
)
