package org.ixverel.wall.ui.model

import org.ixverel.wall.models.Message

/**
 * UI-layer (presentation) model for a Wall message.
 *
 * senderDisplayName is required (non-nullable); the remaining optional
 * presentation fields default to null, and the background image offsets to 0.
 */
data class WallMessageUiState(
    val id: Long,
    val content: String?,
    val backgroundColor: String,
    val fontColor: String,
    val backgroundImageUrl: String?,
    val backgroundImageOffsetX: Float = 0f,
    val backgroundImageOffsetY: Float = 0f,
    val senderDisplayName: String,
    val senderProfileImageUrl: String?,
    val createdAt: Long,
    val reaction: String?,
    val theme: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val mediaThumbnailUrl: String? = null,
    val transcription: String? = null,
)

/**
 * Maps a personal-wall message field for field onto the display state used by WallMessageCard.
 */
fun Message.toUiState() =
    WallMessageUiState(
        id = id,
        content = content,
        backgroundColor = backgroundColor,
        fontColor = fontColor,
        backgroundImageUrl = backgroundImageUrl,
        backgroundImageOffsetX = backgroundImageOffsetX,
        backgroundImageOffsetY = backgroundImageOffsetY,
        senderDisplayName = senderDisplayName,
        senderProfileImageUrl = senderProfileImageUrl,
        createdAt = createdAt,
        reaction = reaction,
        theme = theme,
        mediaType = mediaType,
        mediaUrl = mediaUrl,
        mediaThumbnailUrl = mediaThumbnailUrl,
    )
