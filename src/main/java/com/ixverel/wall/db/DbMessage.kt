/*
 * Holds one message sent from one user to another, with the same sender and styling fields as a
 * group wall message plus image offsets, a theme and media.
 */
package com.ixverel.wall.db

/**
 * The two offsets are non-null Doubles, while theme and all three media fields may be null.
 */
data class DbMessage(
    val id: Long,
    val senderId: Long,
    val receiverId: Long,
    val senderUsername: String,
    val senderDisplayName: String,
    val senderProfileImageUrl: String?,
    val content: String?,
    val backgroundColor: String,
    val fontColor: String,
    val backgroundImageUrl: String?,
    val reaction: String?,
    val createdAt: Long,
    val backgroundImageOffsetX: Double,
    val backgroundImageOffsetY: Double,
    val theme: String?,
    val mediaType: String?,
    val mediaUrl: String?,
    val mediaThumbnailUrl: String?
)
