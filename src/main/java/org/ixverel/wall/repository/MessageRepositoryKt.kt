/*
 * Maps both database message shapes, DbWallMessage and DbMessage, onto the single Message model,
 * so callers see one type whichever query produced the row. The two mappings copy identical
 * fields. The only values converted are the background image offsets, which pass through toFloat.
 */
package org.ixverel.wall.repository

import com.ixverel.wall.db.DbMessage
import com.ixverel.wall.db.DbWallMessage
import org.ixverel.wall.models.Message

/**
 * Keep this mapping in step with the DbMessage version below, since both fill exactly the same
 * Message fields.
 */
internal fun DbWallMessage.toModel(): Message =
  Message(
    id = id,
    senderId = senderId,
    receiverId = receiverId,
    senderUsername = senderUsername,
    senderDisplayName = senderDisplayName,
    senderProfileImageUrl = senderProfileImageUrl,
    content = content,
    backgroundColor = backgroundColor,
    fontColor = fontColor,
    backgroundImageUrl = backgroundImageUrl,
    reaction = reaction,
    createdAt = createdAt,
    backgroundImageOffsetX = backgroundImageOffsetX.toFloat(),
    backgroundImageOffsetY = backgroundImageOffsetY.toFloat(),
    theme = theme,
    mediaType = mediaType,
    mediaUrl = mediaUrl,
    mediaThumbnailUrl = mediaThumbnailUrl,
  )

/**
 * The body matches the DbWallMessage mapping field for field; only the receiver type differs.
 */
internal fun DbMessage.toModel(): Message =
  Message(
    id = id,
    senderId = senderId,
    receiverId = receiverId,
    senderUsername = senderUsername,
    senderDisplayName = senderDisplayName,
    senderProfileImageUrl = senderProfileImageUrl,
    content = content,
    backgroundColor = backgroundColor,
    fontColor = fontColor,
    backgroundImageUrl = backgroundImageUrl,
    reaction = reaction,
    createdAt = createdAt,
    backgroundImageOffsetX = backgroundImageOffsetX.toFloat(),
    backgroundImageOffsetY = backgroundImageOffsetY.toFloat(),
    theme = theme,
    mediaType = mediaType,
    mediaUrl = mediaUrl,
    mediaThumbnailUrl = mediaThumbnailUrl,
  )
