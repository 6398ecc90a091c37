/*
 * Holds one group wall message with its sender's details, styling colours and optional text, image
 * and reaction.
 */
package com.ixverel.wall.db

/**
 * Equality and copy() go by all twelve fields, and only nullable ones may be absent.
 */
data class DbGroupWallMessage(
    val id: Long,
    val groupWallId: Long,
    val senderId: Long,
    val senderUsername: String,
    val senderDisplayName: String,
    val senderProfileImageUrl: String?,
    val content: String?,
    val backgroundColor: String,
    val fontColor: String,
    val backgroundImageUrl: String?,
    val reaction: String?,
    val createdAt: Long
)
