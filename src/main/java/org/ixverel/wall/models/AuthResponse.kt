/*
 * Serializable token-and-User pair; neither field has a default, so decoding requires both.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val token: String,
    val user: User
)
