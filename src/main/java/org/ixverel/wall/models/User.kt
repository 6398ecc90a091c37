/*
 * Holds one user's account and wall fields as an immutable value that kotlinx.serialization can
 * encode and decode.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, username, displayName, email or createdAt is missing, while properties
 * with defaults may be omitted.
 */
@Serializable
data class User(
    val id: Long,
    val username: String,
    val displayName: String,
    val email: String,
    val profileImageUrl: String? = null,
    val favoriteFriendId: Long? = null,
    val wallLockedUntil: Long? = null,
    val wallLockedBy: Long? = null,
    val friendshipStatus: String? = null,
    val isWallPublic: Boolean = true,
    val createdAt: Long
)
