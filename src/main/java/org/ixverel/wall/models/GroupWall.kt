package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * A group wall the user belongs to; widgetName is the label its home-screen widget shows.
 */
@Serializable
data class GroupWall(
    val id: Long,
    val name: String,
    val description: String? = null,
    val ownerId: Long,
    val widgetName: String
)
