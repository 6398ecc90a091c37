/*
 * Serializable carrier of Long friend ids, which accepts empty or duplicate lists without any
 * check.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class InviteToGroupWallRequest(val friendIds: List<Long>)
