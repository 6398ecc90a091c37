/*
 * Implements the WallDatabase facade over a single SqlDriver and defines its schema at version 4.
 * A fresh database gets all three tables in their version-4 form from create. Older files are
 * brought forward by migrate, which applies numbered steps through migrateInternal and runs any
 * AfterVersion callbacks between them. Each statement is awaited before the next one starts, so
 * every step sees the tables that the previous steps left behind.
 */
package org.ixverel.wall.db.shared

import app.cash.sqldelight.SuspendingTransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixverel.wall.db.GroupWallMessagesQueries
import com.ixverel.wall.db.MessagesQueries
import kotlin.reflect.KClass
import org.ixverel.wall.db.WallDatabase

/**
 * This extension and newInstance are the only way code outside this file reaches the private
 * implementation; WallDatabase's companion calls both.
 */
val KClass<WallDatabase>.schema: SqlSchema<QueryResult.AsyncValue<Unit>>
    get() = WallDatabaseImpl.Schema

fun KClass<WallDatabase>.newInstance(driver: SqlDriver): WallDatabase = WallDatabaseImpl(driver)

private class WallDatabaseImpl(
    driver: SqlDriver
): SuspendingTransacterImpl(driver), WallDatabase {
    // Both query groups and the transacter base class are built on the same driver that was passed
    // in.
    override val groupWallMessagesQueries: GroupWallMessagesQueries = GroupWallMessagesQueries(driver)

    override val messagesQueries: MessagesQueries = MessagesQueries(driver)

    public object Schema : SqlSchema<QueryResult.AsyncValue<Unit>> {
        // The driver compares this number with the version stored in the file to decide between
        // create and migrate. It must equal the highest step handled in migrateInternal, which
        // currently ends with the step from 3 to 4.
        override val version: Long
            get() = 4

        // create runs only for an empty database and builds every table in its final shape. Any
        // column that a migration step adds must also appear here, or new and upgraded installs
        // would end up with different tables.
        override fun create(driver: SqlDriver): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
            driver.execute(null, """
                |CREATE TABLE DbGroupWallMessage (
                |    id INTEGER NOT NULL PRIMARY KEY,
                |    groupWallId INTEGER NOT NULL,
                |    senderId INTEGER NOT NULL,
                |    senderUsername TEXT NOT NULL,
                |    senderDisplayName TEXT NOT NULL,
                |    senderProfileImageUrl TEXT,
                |    content TEXT,
                |    backgroundColor TEXT NOT NULL,
                |    fontColor TEXT NOT NULL,
                |    backgroundImageUrl TEXT,
                |    reaction TEXT,
                |    createdAt INTEGER NOT NULL
                |)
                """.trimMargin(), 0).await()
            // Keyed by receiverId, so this table holds at most one row per receiver; id is an
            // ordinary column here and is not unique.
            driver.execute(null, """
                |CREATE TABLE DbWallMessage (
                |    receiverId INTEGER NOT NULL PRIMARY KEY,
                |    id INTEGER NOT NULL,
                |    senderId INTEGER NOT NULL,
                |    senderUsername TEXT NOT NULL,
                |    senderDisplayName TEXT NOT NULL,
                |    senderProfileImageUrl TEXT,
                |    content TEXT,
                |    backgroundColor TEXT NOT NULL,
                |    fontColor TEXT NOT NULL,
                |    backgroundImageUrl TEXT,
                |    reaction TEXT,
                |    createdAt INTEGER NOT NULL,
                |    backgroundImageOffsetX REAL NOT NULL DEFAULT 0.0,
                |    backgroundImageOffsetY REAL NOT NULL DEFAULT 0.0,
                |    theme TEXT,
                |    mediaType TEXT,
                |    mediaUrl TEXT,
                |    mediaThumbnailUrl TEXT
                |)
                """.trimMargin(), 0).await()
            // Keyed by the message id, unlike DbWallMessage, so a single receiverId can have many
            // rows.
            driver.execute(null, """
                |CREATE TABLE DbMessage (
                |    id INTEGER NOT NULL PRIMARY KEY,
                |    senderId INTEGER NOT NULL,
                |    receiverId INTEGER NOT NULL,
                |    senderUsername TEXT NOT NULL,
                |    senderDisplayName TEXT NOT NULL,
                |    senderProfileImageUrl TEXT,
                |    content TEXT,
                |    backgroundColor TEXT NOT NULL,
                |    fontColor TEXT NOT NULL,
                |    backgroundImageUrl TEXT,
                |    reaction TEXT,
                |    createdAt INTEGER NOT NULL,
                |    backgroundImageOffsetX REAL NOT NULL DEFAULT 0.0,
                |    backgroundImageOffsetY REAL NOT NULL DEFAULT 0.0,
                |    theme TEXT,
                |    mediaType TEXT,
                |    mediaUrl TEXT,
                |    mediaThumbnailUrl TEXT
                |)
                """.trimMargin(), 0).await()
        }

        // Runs every step whose range fits between oldVersion and newVersion. Example: 1 to 4 runs
        // all three blocks, 2 to 4 runs only the last two, and 3 to 3 runs none.
        private fun migrateInternal(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
        ): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
            // Step 1 to 2 rebuilds both message tables by copying them into tables that have the
            // two offset columns. Existing rows receive 0.0 offsets.
            if (oldVersion <= 1 && newVersion > 1) {
                driver.execute(null, """
                    |CREATE TABLE DbWallMessage_new (
                    |    receiverId INTEGER NOT NULL PRIMARY KEY,
                    |    id INTEGER NOT NULL,
                    |    senderId INTEGER NOT NULL,
                    |    senderUsername TEXT NOT NULL,
                    |    senderDisplayName TEXT NOT NULL,
                    |    senderProfileImageUrl TEXT,
                    |    content TEXT,
                    |    backgroundColor TEXT NOT NULL,
                    |    fontColor TEXT NOT NULL,
                    |    backgroundImageUrl TEXT,
                    |    reaction TEXT,
                    |    createdAt INTEGER NOT NULL,
                    |    backgroundImageOffsetX REAL NOT NULL DEFAULT 0.0,
                    |    backgroundImageOffsetY REAL NOT NULL DEFAULT 0.0
                    |)
                    """.trimMargin(), 0).await()
                // The SELECT names the columns that the version-1 table must already have, so a
                // table that lacks one of them makes this step fail.
                driver.execute(null, """
                    |INSERT INTO DbWallMessage_new (receiverId, id, senderId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, backgroundImageOffsetX, backgroundImageOffsetY)
                    |SELECT receiverId, id, senderId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, 0.0, 0.0
                    |FROM DbWallMessage
                    """.trimMargin(), 0).await()
                // The old table is dropped only after the copy has been awaited; doing it earlier
                // would lose every row.
                driver.execute(null, "DROP TABLE DbWallMessage", 0).await()
                // Renaming gives the rebuilt table the old name, which the generated queries and
                // the later ALTER steps expect.
                driver.execute(null, "ALTER TABLE DbWallMessage_new RENAME TO DbWallMessage", 0).await()

                driver.execute(null, """
                    |CREATE TABLE DbMessage_new (
                    |    id INTEGER NOT NULL PRIMARY KEY,
                    |    senderId INTEGER NOT NULL,
                    |    receiverId INTEGER NOT NULL,
                    |    senderUsername TEXT NOT NULL,
                    |    senderDisplayName TEXT NOT NULL,
                    |    senderProfileImageUrl TEXT,
                    |    content TEXT,
                    |    backgroundColor TEXT NOT NULL,
                    |    fontColor TEXT NOT NULL,
                    |    backgroundImageUrl TEXT,
                    |    reaction TEXT,
                    |    createdAt INTEGER NOT NULL,
                    |    backgroundImageOffsetX REAL NOT NULL DEFAULT 0.0,
                    |    backgroundImageOffsetY REAL NOT NULL DEFAULT 0.0
                    |)
                    """.trimMargin(), 0).await()
                driver.execute(null, """
                    |INSERT INTO DbMessage_new (id, senderId, receiverId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, backgroundImageOffsetX, backgroundImageOffsetY)
                    |SELECT id, senderId, receiverId, senderUsername, senderDisplayName, senderProfileImageUrl, content, backgroundColor, fontColor, backgroundImageUrl, reaction, createdAt, 0.0, 0.0
                    |FROM DbMessage
                    """.trimMargin(), 0).await()
                driver.execute(null, "DROP TABLE DbMessage", 0).await()
                driver.execute(null, "ALTER TABLE DbMessage_new RENAME TO DbMessage", 0).await()
            }
            // Step 2 to 3 adds a nullable theme column, so existing rows get NULL.
            if (oldVersion <= 2 && newVersion > 2) {
                driver.execute(null, "ALTER TABLE DbWallMessage ADD COLUMN theme TEXT", 0).await()
                driver.execute(null, "ALTER TABLE DbMessage ADD COLUMN theme TEXT", 0).await()
            }
            // Step 3 to 4 adds three nullable media columns to both message tables.
            // DbGroupWallMessage is created without media or offset columns, which matches its
            // shape in create.
            if (oldVersion <= 3 && newVersion > 3) {
                driver.execute(null, "ALTER TABLE DbWallMessage ADD COLUMN mediaType TEXT", 0).await()
                driver.execute(null, "ALTER TABLE DbWallMessage ADD COLUMN mediaUrl TEXT", 0).await()
                driver.execute(null, "ALTER TABLE DbWallMessage ADD COLUMN mediaThumbnailUrl TEXT", 0).await()
                driver.execute(null, "ALTER TABLE DbMessage ADD COLUMN mediaType TEXT", 0).await()
                driver.execute(null, "ALTER TABLE DbMessage ADD COLUMN mediaUrl TEXT", 0).await()
                driver.execute(null, "ALTER TABLE DbMessage ADD COLUMN mediaThumbnailUrl TEXT", 0).await()
                // Group wall messages are cached too; an older database gets their table here.
                driver.execute(null, """
                    |CREATE TABLE IF NOT EXISTS DbGroupWallMessage (
                    |    id INTEGER NOT NULL PRIMARY KEY,
                    |    groupWallId INTEGER NOT NULL,
                    |    senderId INTEGER NOT NULL,
                    |    senderUsername TEXT NOT NULL,
                    |    senderDisplayName TEXT NOT NULL,
                    |    senderProfileImageUrl TEXT,
                    |    content TEXT,
                    |    backgroundColor TEXT NOT NULL,
                    |    fontColor TEXT NOT NULL,
                    |    backgroundImageUrl TEXT,
                    |    reaction TEXT,
                    |    createdAt INTEGER NOT NULL
                    |)
                    """.trimMargin(), 0).await()
            }
        }

        // Splits the upgrade at each callback whose afterVersion lies in [oldVersion, newVersion),
        // sorted ascending. Example: old 1, new 4, and a callback at 2 give migrateInternal(1, 3),
        // then the callback runs on the version-3 tables, then migrateInternal(3, 4) runs. A
        // callback at 4, or at 0 when upgrading from 1, is filtered out.
        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.AsyncValue<Unit> = QueryResult.AsyncValue {
            // Tracks how far the tables have already been moved, so each following migrateInternal
            // call starts where the last one stopped and no step runs twice.
            var lastVersion = oldVersion

            callbacks.filter { oldVersion <= it.afterVersion && it.afterVersion < newVersion }
                .sortedBy { it.afterVersion }
                .forEach { callback ->
                    migrateInternal(driver, lastVersion, callback.afterVersion + 1).await()
                    // Runs only after the steps up to afterVersion + 1 have been awaited, so the
                    // callback sees the tables as they stand at that version.
                    callback.block(driver)
                    lastVersion = callback.afterVersion + 1
                }

            // Covers the steps left after the last callback, or the whole upgrade when there are
            // no callbacks; when lastVersion already equals newVersion, nothing more runs.
            if (lastVersion < newVersion) {
                migrateInternal(driver, lastVersion, newVersion).await()
            }
        }
    }
}
