/*
 * Converts a database group wall row into the GroupWallMessage model by copying each same-named
 * field one to one, with no type conversion. The flow wrappers in this package apply it to every
 * row they emit.
 */
package org.ixverel.wall.repository

import com.ixverel.wall.db.DbGroupWallMessage
import org.ixverel.wall.models.GroupWallMessage

internal fun DbGroupWallMessage.toModel(): GroupWallMessage =
  GroupWallMessage(
    id = id,
    groupWallId = groupWallId,
    senderId = senderId,
    senderUsername = senderUsername,
    senderDisplayName = senderDisplayName,
    senderProfileImageUrl = senderProfileImageUrl,
    content = content,
    backgroundColor = backgroundColor,
    fontColor = fontColor,
    backgroundImageUrl = backgroundImageUrl,
    reaction = reaction,
    createdAt = createdAt,
  )
