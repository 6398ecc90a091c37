/*
 * Serializable request body carrying a single required Long friendId.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class SetFavoriteRequest(
    val friendId: Long
)
