/*
 * Holds the SQLDelight driver alongside the database built on it, so both are injected as one
 * singleton.
 */
package org.ixverel.wall.di

import app.cash.sqldelight.db.SqlDriver
import org.ixverel.wall.db.WallDatabase

class WallDatabaseWrapper(
    val driver: SqlDriver,
    val instance: WallDatabase,
)
