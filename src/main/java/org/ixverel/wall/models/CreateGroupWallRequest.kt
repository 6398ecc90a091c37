/*
 * Serializable request body holding a group wall's required name and an optional description that
 * defaults to null.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateGroupWallRequest(
    val name: String,
    val description: String? = null,
)
