package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * A pending invitation to a group wall; id is what accept and decline take.
 */
@Serializable
data class GroupWallInvite(
    val id: Long,
    val groupWallId: Long,
    val groupWallName: String,
    val invitedByDisplayName: String
)
