/*
 * Describes one message on a group wall, with sender details, optional text, colors, background
 * image and reaction, serializable through kotlinx.serialization.
 */
package org.ixverel.wall.models

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing when decoding; missing colors fall back to a black
 * background with white text, and missing optional fields become null.
 */
@Serializable
data class GroupWallMessage(
    val id: Long,
    val groupWallId: Long,
    val senderId: Long,
    val senderUsername: String,
    val senderDisplayName: String,
    val senderProfileImageUrl: String? = null,
    val content: String? = null,
    val backgroundColor: String = "#000000",
    val fontColor: String = "#FFFFFF",
    val backgroundImageUrl: String? = null,
    val reaction: String? = null,
    val createdAt: Long
)
