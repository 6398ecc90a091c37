/*
 * Defines the database entry point: two query groups plus suspending transactions. The companion's
 * invoke and Schema forward to extension functions on WallDatabase::class, which return the
 * private implementation and its version-4 schema.
 */
package org.ixverel.wall.db

import app.cash.sqldelight.SuspendingTransacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.ixverel.wall.db.GroupWallMessagesQueries
import com.ixverel.wall.db.MessagesQueries
import org.ixverel.wall.db.shared.newInstance
import org.ixverel.wall.db.shared.schema

interface WallDatabase : SuspendingTransacter {
    val messagesQueries: MessagesQueries
    val groupWallMessagesQueries: GroupWallMessagesQueries

    companion object {
        operator fun invoke(driver: SqlDriver): WallDatabase = WallDatabase::class.newInstance(driver)

        val Schema: SqlSchema<QueryResult.AsyncValue<Unit>>
            get() = WallDatabase::class.schema
    }
}
