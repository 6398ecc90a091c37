package org.ixverel.wall.messageeffects

/**
 * One flame particle: position, velocity, remaining and starting life in seconds, and radius.
 */
internal data class FireParticle(
    val x: Float,
    val y: Float,
    val vx: Float,
    val vy: Float,
    val life: Float,
    val maxLife: Float,
    val size: Float,
)
