/*
 * Serializable body needing a name; description may be omitted and becomes null.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateGroupWallRequest(
    val name: String,
    val description: String? = null
)
