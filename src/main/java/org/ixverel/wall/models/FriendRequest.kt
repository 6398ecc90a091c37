/*
 * Serializable pairing of a friend request's numeric id with the User object it carries.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class FriendRequest(
    val requestId: Long,
    val user: User,
)
