/*
 * A serializable record of one member: two ids, username, display name, role and optional image
 * URL.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * When decoding, only profileImageUrl may be missing; it then defaults to null.
 */
@Serializable
data class GroupWallMember(
    val membershipId: Long,
    val userId: Long,
    val username: String,
    val displayName: String,
    val profileImageUrl: String? = null,
    val role: String
)
