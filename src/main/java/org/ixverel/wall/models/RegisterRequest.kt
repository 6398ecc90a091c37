/*
 * Serializable holder for the four fields a new account needs.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class RegisterRequest(
    val username: String,
    val displayName: String,
    val email: String,
    val password: String
)
