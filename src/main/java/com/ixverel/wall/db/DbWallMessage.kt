/*
 * Holds one wall message row with its receiver, sender details, content, colours, background image
 * and offsets, reaction, creation time, theme and media; colours, offsets and sender names are
 * non-null, the rest optional.
 */
package com.ixverel.wall.db

/**
 * Generated equality and hashing compare all eighteen fields, receiverId included, so matching ids
 * alone do not make two rows equal.
 */
data class DbWallMessage(
    val receiverId: Long,
    val id: Long,
    val senderId: Long,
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
