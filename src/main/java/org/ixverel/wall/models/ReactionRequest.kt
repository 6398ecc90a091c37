/*
 * Request body naming a message and the emoji to set on it.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

@Serializable
data class ReactionRequest(val messageId: Long, val emoji: String)
