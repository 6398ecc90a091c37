/*
 * Opens the SQLite file "wall_client_v2.db" through the Android driver, wrapping the suspending
 * WallDatabase schema so that the driver can create and migrate it synchronously.
 */
package org.ixverel.wall.db

import android.content.Context
import app.cash.sqldelight.async.coroutines.synchronous
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Single
class DriverFactory : KoinComponent {
    /**
     * Resolved lazily from Koin on first use, so Koin must already hold an Android context by
     * then.
     */
    private val context: Context by inject()

    fun createDriver(): SqlDriver {
        return AndroidSqliteDriver(
            schema = WallDatabase.Schema.synchronous(),
            context = context,
            name = "wall_client_v2.db",
        )
    }
}
