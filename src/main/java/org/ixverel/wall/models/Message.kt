package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * A personal-wall message. createdAt is in epoch seconds; offsets match SendMessageRequest.
 */
@Serializable
data class Message(
    val id: Long,
    val senderId: Long,
    val receiverId: Long,
    val senderUsername: String,
    val senderDisplayName: String,
    val senderProfileImageUrl: String? = null,
    val content: String? = null,
    val backgroundColor: String = "#000000",
    val fontColor: String = "#FFFFFF",
    val backgroundImageUrl: String? = null,
    val reaction: String? = null,
    val createdAt: Long,
    val backgroundImageOffsetX: Float = 0f,
    val backgroundImageOffsetY: Float = 0f,
    val theme: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val mediaThumbnailUrl: String? = null
)
