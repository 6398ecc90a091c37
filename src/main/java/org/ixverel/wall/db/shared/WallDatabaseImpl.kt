package org.ixverel.wall.db.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import org.ixverel.wall.db.WallDatabase
import kotlin.reflect.KClass

/**
 * These extensions let the interface's companion reach the generated implementation through its
 * class.
 */
val KClass<WallDatabase>.schema: SqlSchema<QueryResult.AsyncValue<Unit>>
    get() = WallDatabaseImpl.Schema

fun KClass<WallDatabase>.newInstance(driver: SqlDriver): WallDatabase = WallDatabaseImpl(driver)
