/*
 * Serializable feed record; none of its five fields has a default, so decoding needs every one.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class WallFeed(
    val id: Long,
    val name: String,
    val description: String,
    val icon: String,
    val category: String
)
