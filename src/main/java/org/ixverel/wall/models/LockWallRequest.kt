/*
 * Serializable target user id plus a lock length in hours, which can be zero or negative because
 * nothing checks the range.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class LockWallRequest(val targetUserId: Long, val durationHours: Int)
