/*
 * Reads and writes the local cache of group-wall messages through a SQLDelight SqlDriver. The two
 * read methods return a GroupWallQuery that selects one wall's rows with a fixed ORDER BY tail and
 * turns each cursor row into a DbGroupWallMessage through map. Each write runs one statement,
 * awaits the driver's affected-row count and then calls notifyQueries with the table name
 * DbGroupWallMessage. Every GroupWallQuery listens on that same name, so a change to any wall
 * reaches the listeners of every wall's queries.
 */
package com.ixverel.wall.db

import app.cash.sqldelight.Query
import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

public class GroupWallMessagesQueries(
  driver: SqlDriver,
) : SuspendingTransacterImpl(driver) {
  /**
   * Cursor indexes follow the column order of the SELECT in GroupWallQuery.
   */
  private fun map(cursor: SqlCursor): DbGroupWallMessage = DbGroupWallMessage(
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
    cursor.getLong(11)!!
  )

  /** The newest row of one group wall, or none. */
  public fun getLatestGroupWallMessage(groupWallId: Long): Query<DbGroupWallMessage> =
      GroupWallQuery(groupWallId, 1_093_214_511, "getLatestGroupWallMessage",
          "ORDER BY createdAt DESC, id DESC LIMIT 1", ::map)

  /** Every cached row of one group wall, newest first. */
  public fun getGroupWallHistory(groupWallId: Long): Query<DbGroupWallMessage> =
      GroupWallQuery(groupWallId, -402_557_318, "getGroupWallHistory",
          "ORDER BY createdAt DESC, id DESC", ::map)

  /**
   * INSERT OR REPLACE overwrites the whole row with the same id.
   */
  public suspend fun upsertGroupWallMessage(
    id: Long,
    groupWallId: Long,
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
  ): Long {
    // The twelve placeholders are bound 0 to 11 in the column order of the INSERT, and the four
    // nullable parameters bind SQL NULL when null. A row whose id already exists is replaced,
    // whatever its groupWallId was.
    val result = driver.execute(-1_239_607_402, """INSERT OR REPLACE INTO DbGroupWallMessage (id, groupWallId, senderId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)""", 12) {
          bindLong(0, id)
          bindLong(1, groupWallId)
          bindLong(2, senderId)
          bindString(3, senderUsername)
          bindString(4, senderDisplayName)
          bindString(5, senderProfileImageUrl)
          bindString(6, content)
          bindString(7, backgroundColor)
          bindString(8, fontColor)
          bindString(9, backgroundImageUrl)
          bindString(10, reaction)
          bindLong(11, createdAt)
        }
    // Listeners are notified only after the statement has finished, so a query that re-runs sees
    // the new row. The returned value is the driver's count of affected rows.
    return result.await().also { notifyQueries(-1_239_607_402) { emit -> emit("DbGroupWallMessage") } }
  }

  /** Removes every cached row of one group wall. */
  public suspend fun clearGroupWall(groupWallId: Long): Long {
    // Returns 0 when the wall has no cached rows, and listeners are notified even then.
    val result = driver.execute(716_204_993, """DELETE FROM DbGroupWallMessage WHERE groupWallId = ?""", 1) {
          bindLong(0, groupWallId)
        }
    return result.await().also { notifyQueries(716_204_993) { emit -> emit("DbGroupWallMessage") } }
  }

  /** Binds reaction first, then id, following the placeholder order. */
  public suspend fun updateGroupWallReaction(reaction: String?, id: Long): Long {
    // An id with no cached row updates nothing and returns 0.
    val result = driver.execute(-88_341_275, """UPDATE DbGroupWallMessage SET reaction = ? WHERE id = ?""", 2) {
          bindString(0, reaction)
          bindLong(1, id)
        }
    return result.await().also { notifyQueries(-88_341_275) { emit -> emit("DbGroupWallMessage") } }
  }

  public suspend fun removeGroupWallReaction(id: Long): Long {
    // Same effect as updateGroupWallReaction(null, id).
    val result = driver.execute(1_502_871_646, """UPDATE DbGroupWallMessage SET reaction = NULL WHERE id = ?""", 1) {
          bindLong(0, id)
        }
    return result.await().also { notifyQueries(1_502_871_646) { emit -> emit("DbGroupWallMessage") } }
  }

  /**
   * Listens on "DbGroupWallMessage", the name every write above emits.
   */
  private inner class GroupWallQuery<out T : Any>(
    public val groupWallId: Long,
    private val identifier: Int,
    private val name: String,
    private val orderBy: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Listener) {
      driver.addListener("DbGroupWallMessage", listener = listener)
    }

    override fun removeListener(listener: Listener) {
      driver.removeListener("DbGroupWallMessage", listener = listener)
    }

    /**
     * orderBy is appended to the SQL text, not bound, and in this class it only ever holds the two
     * fixed strings above. Rows with equal createdAt are ordered by id: for ids 7 and 9, both at
     * createdAt 100, id 9 comes first and is the one getLatestGroupWallMessage returns.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(identifier, """SELECT id, groupWallId, senderId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt FROM DbGroupWallMessage WHERE groupWallId = ? $orderBy""",
            mapper, 1) {
      bindLong(0, groupWallId)
    }

    override fun toString(): String = "GroupWallMessages.sq:$name"
  }
}
