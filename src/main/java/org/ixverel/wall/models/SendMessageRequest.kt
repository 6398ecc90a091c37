/*
 * Request payload for sending one message to a receiver, with optional text, colors, background
 * image and offsets, theme and media links, handled by kotlinx.serialization.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * Only receiverId lacks a default, so decoding needs just that key and fills the rest from these
 * defaults.
 */
@Serializable
data class SendMessageRequest(
    val receiverId: Long,
    val content: String? = null,
    val backgroundColor: String = "#000000",
    val fontColor: String = "#FFFFFF",
    val backgroundImageUrl: String? = null,
    val backgroundImageOffsetX: Float = 0f,
    val backgroundImageOffsetY: Float = 0f,
    val theme: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val mediaThumbnailUrl: String? = null
)
