/*
 * Reads and writes two tables of wall messages, DbWallMessage and DbMessage, through a SqlDriver.
 * Read methods return Query objects from private inner classes: each class runs one SELECT with a
 * bound id and turns every cursor row into a value through a caller-supplied mapper. Convenience
 * overloads map rows straight to DbWallMessage or DbMessage. Write methods suspend, await the
 * driver's affected-row count and then notify listeners on the touched table, so live queries on
 * that table re-run. Column positions in each SELECT, cursor indexes in the mappers and bind
 * indexes in the upserts must all stay in the same order.
 */
package com.ixverel.wall.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

/**
 * The driver passed here is shared by every write method and by the inner query classes; extending
 * SuspendingTransacterImpl supplies notifyQueries and suspending transactions.
 */
public class MessagesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Reads columns by position, 0 to 17, in the SELECT's order, with receiverId first for this
   * table. Columns read with !! throw NullPointerException if the stored value is NULL; the others
   * pass null through to the mapper. The mapper runs once per row, only when the returned Query is
   * executed.
   */
  public fun <T : Any> getWallMessage(receiverId: Long, mapper: (
    receiverId: Long,
    id: Long,
    senderId: Long,
    senderUsername: String,
    senderDisplayName: String,
    senderProfileImageUrl: String?,
    content: String?,
    backgroundColor: String,
    fontColor: String,
    backgroundImageUrl: String?,
    reaction: String?,
    createdAt: Long,
    backgroundImageOffsetX: Double,
    backgroundImageOffsetY: Double,
    theme: String?,
    mediaType: String?,
    mediaUrl: String?,
    mediaThumbnailUrl: String?,
  ) -> T): Query<T> = GetWallMessageQuery(receiverId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * Lambda parameters are positional, so their order must match the generic mapper's order, not
   * the DbWallMessage field names.
   */
  public fun getWallMessage(receiverId: Long): Query<DbWallMessage> = getWallMessage(receiverId) {
      receiverId, id, senderId, senderUsername, senderDisplayName, senderProfileImageUrl, content,
      backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, backgroundImageOffsetX,
      backgroundImageOffsetY, theme, mediaType, mediaUrl, mediaThumbnailUrl ->
    DbWallMessage(
      receiverId,
      id,
      senderId,
      senderUsername,
      senderDisplayName,
      senderProfileImageUrl,
      content,
      backgroundColor,
      fontColor,
      backgroundImageUrl,
      reaction,
      createdAt,
      backgroundImageOffsetX,
      backgroundImageOffsetY,
      theme,
      mediaType,
      mediaUrl,
      mediaThumbnailUrl
    )
  }

  /**
   * Unlike the wall query, column 0 is id and column 2 is receiverId. Rows arrive newest first, as
   * ordered by GetHistoryQuery.
   */
  public fun <T : Any> getHistory(receiverId: Long, mapper: (
    id: Long,
    senderId: Long,
    receiverId: Long,
    senderUsername: String,
    senderDisplayName: String,
    senderProfileImageUrl: String?,
    content: String?,
    backgroundColor: String,
    fontColor: String,
    backgroundImageUrl: String?,
    reaction: String?,
    createdAt: Long,
    backgroundImageOffsetX: Double,
    backgroundImageOffsetY: Double,
    theme: String?,
    mediaType: String?,
    mediaUrl: String?,
    mediaThumbnailUrl: String?,
  ) -> T): Query<T> = GetHistoryQuery(receiverId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * Same positional mapping as the wall overload, but in DbMessage order with id first.
   */
  public fun getHistory(receiverId: Long): Query<DbMessage> = getHistory(receiverId) {
      id, senderId, receiverId, senderUsername, senderDisplayName, senderProfileImageUrl, content,
      backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, backgroundImageOffsetX,
      backgroundImageOffsetY, theme, mediaType, mediaUrl, mediaThumbnailUrl ->
    DbMessage(
      id,
      senderId,
      receiverId,
      senderUsername,
      senderDisplayName,
      senderProfileImageUrl,
      content,
      backgroundColor,
      fontColor,
      backgroundImageUrl,
      reaction,
      createdAt,
      backgroundImageOffsetX,
      backgroundImageOffsetY,
      theme,
      mediaType,
      mediaUrl,
      mediaThumbnailUrl
    )
  }

  /**
   * Same column layout and null rules as getHistory; only the filter column differs, selecting by
   * senderId instead of receiverId.
   */
  public fun <T : Any> getSentMessages(senderId: Long, mapper: (
    id: Long,
    senderId: Long,
    receiverId: Long,
    senderUsername: String,
    senderDisplayName: String,
    senderProfileImageUrl: String?,
    content: String?,
    backgroundColor: String,
    fontColor: String,
    backgroundImageUrl: String?,
    reaction: String?,
    createdAt: Long,
    backgroundImageOffsetX: Double,
    backgroundImageOffsetY: Double,
    theme: String?,
    mediaType: String?,
    mediaUrl: String?,
    mediaThumbnailUrl: String?,
  ) -> T): Query<T> = GetSentMessagesQuery(senderId) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!,
      cursor.getString(8)!!,
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11)!!,
      cursor.getDouble(12)!!,
      cursor.getDouble(13)!!,
      cursor.getString(14),
      cursor.getString(15),
      cursor.getString(16),
      cursor.getString(17)
    )
  }

  /**
   * Maps each sent message to DbMessage in the same positional order as the getHistory overload.
   */
  public fun getSentMessages(senderId: Long): Query<DbMessage> = getSentMessages(senderId) {
      id, senderId, receiverId, senderUsername, senderDisplayName, senderProfileImageUrl, content,
      backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, backgroundImageOffsetX,
      backgroundImageOffsetY, theme, mediaType, mediaUrl, mediaThumbnailUrl ->
    DbMessage(
      id,
      senderId,
      receiverId,
      senderUsername,
      senderDisplayName,
      senderProfileImageUrl,
      content,
      backgroundColor,
      fontColor,
      backgroundImageUrl,
      reaction,
      createdAt,
      backgroundImageOffsetX,
      backgroundImageOffsetY,
      theme,
      mediaType,
      mediaUrl,
      mediaThumbnailUrl
    )
  }

  /**
   * INSERT OR REPLACE: if the new row collides with an existing row on a uniqueness constraint,
   * SQLite deletes the old row and inserts this one. Every column is overwritten, not merged. Bind
   * indexes are zero-based and follow the placeholder order; 18 is the placeholder count.
   */
  public suspend fun upsertWallMessage(message: DbWallMessage): Long {
    val result = driver.execute(-1640203195, """INSERT OR REPLACE INTO DbWallMessage (receiverId, id, senderId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, backgroundImageOffsetX, backgroundImageOffsetY, theme, mediaType, mediaUrl, mediaThumbnailUrl) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 18) {
          bindLong(0, message.receiverId)
          bindLong(1, message.id)
          bindLong(2, message.senderId)
          bindString(3, message.senderUsername)
          bindString(4, message.senderDisplayName)
          bindString(5, message.senderProfileImageUrl)
          bindString(6, message.content)
          bindString(7, message.backgroundColor)
          bindString(8, message.fontColor)
          bindString(9, message.backgroundImageUrl)
          bindString(10, message.reaction)
          bindLong(11, message.createdAt)
          bindDouble(12, message.backgroundImageOffsetX)
          bindDouble(13, message.backgroundImageOffsetY)
          bindString(14, message.theme)
          bindString(15, message.mediaType)
          bindString(16, message.mediaUrl)
          bindString(17, message.mediaThumbnailUrl)
        }
    // Listeners are notified only after the statement completes. If execute or await throws, no
    // notification is sent. The returned Long is the driver's affected-row count.
    return result.await().also {
      notifyQueries(-1640203195) { emit ->
        emit("DbWallMessage")
      }
    }
  }

  /**
   * Removes every wall row for this receiver and returns how many went. The count is 0 if none
   * matched, but listeners are still notified.
   */
  public suspend fun clearWallMessage(receiverId: Long): Long {
    val result = driver.execute(1647787353, """DELETE FROM DbWallMessage WHERE receiverId = ?""",
            1) {
          bindLong(0, receiverId)
        }
    return result.await().also {
      notifyQueries(1647787353) { emit ->
        emit("DbWallMessage")
      }
    }
  }

  /**
   * Binding a null reaction clears the column, the same as removeWallReaction. Index 0 is the
   * reaction and index 1 the receiverId, matching the order of the two placeholders.
   */
  public suspend fun updateWallReaction(
    reaction: String?,
    receiverId: Long,
  ): Long {
    val result = driver.execute(1010658885, """UPDATE DbWallMessage SET reaction = ? WHERE receiverId = ?""",
            2) {
          bindString(0, reaction)
          bindLong(1, receiverId)
        }
    return result.await().also {
      notifyQueries(1010658885) { emit ->
        emit("DbWallMessage")
      }
    }
  }

  /**
   * Every wall row with this receiverId gets a NULL reaction; the return value counts the rows
   * matched.
   */
  public suspend fun removeWallReaction(receiverId: Long): Long {
    val result = driver.execute(320302464, """UPDATE DbWallMessage SET reaction = NULL WHERE receiverId = ?""",
            1) {
          bindLong(0, receiverId)
        }
    return result.await().also {
      notifyQueries(320302464) { emit ->
        emit("DbWallMessage")
      }
    }
  }

  /**
   * Bind order starts with id, then senderId and receiverId, unlike upsertWallMessage, so the two
   * upserts cannot share a binder.
   */
  public suspend fun upsertDbMessage(message: DbMessage): Long {
    val result = driver.execute(-1163491055, """INSERT OR REPLACE INTO DbMessage (id, senderId, receiverId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, backgroundImageOffsetX, backgroundImageOffsetY, theme, mediaType, mediaUrl, mediaThumbnailUrl) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 18) {
          bindLong(0, message.id)
          bindLong(1, message.senderId)
          bindLong(2, message.receiverId)
          bindString(3, message.senderUsername)
          bindString(4, message.senderDisplayName)
          bindString(5, message.senderProfileImageUrl)
          bindString(6, message.content)
          bindString(7, message.backgroundColor)
          bindString(8, message.fontColor)
          bindString(9, message.backgroundImageUrl)
          bindString(10, message.reaction)
          bindLong(11, message.createdAt)
          bindDouble(12, message.backgroundImageOffsetX)
          bindDouble(13, message.backgroundImageOffsetY)
          bindString(14, message.theme)
          bindString(15, message.mediaType)
          bindString(16, message.mediaUrl)
          bindString(17, message.mediaThumbnailUrl)
        }
    return result.await().also {
      notifyQueries(-1163491055) { emit ->
        emit("DbMessage")
      }
    }
  }

  /**
   * Deletes by id and returns 1 if the row existed, otherwise 0. Listeners on DbMessage are
   * notified either way.
   */
  public suspend fun deleteDbMessage(id: Long): Long {
    val result = driver.execute(1651730453, """DELETE FROM DbMessage WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    return result.await().also {
      notifyQueries(1651730453) { emit ->
        emit("DbMessage")
      }
    }
  }

  /**
   * Listeners on DbMessage are notified even when no row has this id and the count is 0.
   */
  public suspend fun updateDbReaction(reaction: String?, id: Long): Long {
    val result = driver.execute(-504211079, """UPDATE DbMessage SET reaction = ? WHERE id = ?""",
            2) {
          bindString(0, reaction)
          bindLong(1, id)
        }
    return result.await().also {
      notifyQueries(-504211079) { emit ->
        emit("DbMessage")
      }
    }
  }

  /**
   * Clears the reaction of the message with this id and returns the number of rows changed.
   */
  public suspend fun removeDbReaction(id: Long): Long {
    val result = driver.execute(1814621044, """UPDATE DbMessage SET reaction = NULL WHERE id = ?""",
            1) {
          bindLong(0, id)
        }
    return result.await().also {
      notifyQueries(1814621044) { emit ->
        emit("DbMessage")
      }
    }
  }

  /**
   * Listens on the table name "DbWallMessage", the same string every wall write emits. Any wall
   * write therefore re-notifies this query, whatever receiverId it was built with.
   */
  private inner class GetWallMessageQuery<out T : Any>(
    public val receiverId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DbWallMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DbWallMessage", listener = listener)
    }

    /**
     * There is no ORDER BY, so if several rows share a receiverId their order is whatever the
     * database returns.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1413561616, """SELECT DbWallMessage.receiverId, DbWallMessage.id, DbWallMessage.senderId, DbWallMessage.senderUsername, DbWallMessage.senderDisplayName, DbWallMessage.senderProfileImageUrl, DbWallMessage.content, DbWallMessage.backgroundColor, DbWallMessage.fontColor, DbWallMessage.backgroundImageUrl, DbWallMessage.reaction, DbWallMessage.createdAt, DbWallMessage.backgroundImageOffsetX, DbWallMessage.backgroundImageOffsetY, DbWallMessage.theme, DbWallMessage.mediaType, DbWallMessage.mediaUrl, DbWallMessage.mediaThumbnailUrl FROM DbWallMessage WHERE receiverId = ?""",
            mapper, 1) {
      bindLong(0, receiverId)
    }

    /**
     * Label used when the query is printed or logged.
     */
    override fun toString(): String = "Messages.sq:getWallMessage"
  }

  /**
   * Registers on "DbMessage", so any upsert, delete or reaction change on that table notifies this
   * query, even for other receivers.
   */
  private inner class GetHistoryQuery<out T : Any>(
    public val receiverId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DbMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DbMessage", listener = listener)
    }

    /**
     * ORDER BY createdAt DESC returns the largest createdAt first. For example, rows stored at
     * 100, 300 and 200 come back as 300, 200, 100; rows with equal createdAt have no fixed order.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-763012569, """SELECT DbMessage.id, DbMessage.senderId, DbMessage.receiverId, DbMessage.senderUsername, DbMessage.senderDisplayName, DbMessage.senderProfileImageUrl, DbMessage.content, DbMessage.backgroundColor, DbMessage.fontColor, DbMessage.backgroundImageUrl, DbMessage.reaction, DbMessage.createdAt, DbMessage.backgroundImageOffsetX, DbMessage.backgroundImageOffsetY, DbMessage.theme, DbMessage.mediaType, DbMessage.mediaUrl, DbMessage.mediaThumbnailUrl FROM DbMessage WHERE receiverId = ? ORDER BY createdAt DESC""",
            mapper, 1) {
      bindLong(0, receiverId)
    }

    override fun toString(): String = "Messages.sq:getHistory"
  }

  /**
   * Shares the "DbMessage" listener key with GetHistoryQuery, so one write to that table notifies
   * both kinds of query.
   */
  private inner class GetSentMessagesQuery<out T : Any>(
    public val senderId: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DbMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DbMessage", listener = listener)
    }

    /**
     * Filters on senderId and sorts newest first, like the history query; column positions match
     * getSentMessages' cursor indexes.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1952699567, """SELECT DbMessage.id, DbMessage.senderId, DbMessage.receiverId, DbMessage.senderUsername, DbMessage.senderDisplayName, DbMessage.senderProfileImageUrl, DbMessage.content, DbMessage.backgroundColor, DbMessage.fontColor, DbMessage.backgroundImageUrl, DbMessage.reaction, DbMessage.createdAt, DbMessage.backgroundImageOffsetX, DbMessage.backgroundImageOffsetY, DbMessage.theme, DbMessage.mediaType, DbMessage.mediaUrl, DbMessage.mediaThumbnailUrl FROM DbMessage WHERE senderId = ? ORDER BY createdAt DESC""",
            mapper, 1) {
      bindLong(0, senderId)
    }

    /**
     * Label used when the query is printed or logged.
     */
    override fun toString(): String = "Messages.sq:getSentMessages"
  }
}
