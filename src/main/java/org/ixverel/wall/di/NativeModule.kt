/*
 * Provides Android-specific bindings: a ContextWrapper, the Android HTTP engine and a
 * SQLite-backed WallDatabase.
 */
package org.ixverel.wall.di

import android.content.Context
import app.cash.sqldelight.async.coroutines.synchronous
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android
import org.ixverel.wall.db.WallDatabase
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single
import org.koin.core.scope.Scope

@Module
class NativeModule {
    @Single
    fun providesContextWrapper(scope: Scope) = ContextWrapper(scope.get<Context>())

    @Single
    fun getHttpClientEngine(): HttpClientEngine {
        return Android.create {
            // Values are in milliseconds: 15 s to connect and 60 s of socket inactivity.
            connectTimeout = 15_000
            socketTimeout = 60_000
        }
    }

    @Single
    fun getWallDatabaseWrapper(ctx: ContextWrapper): WallDatabaseWrapper {
        // The async schema is wrapped as synchronous for this driver, which creates or migrates
        // wall.db on first open.
        val driver: SqlDriver = AndroidSqliteDriver(
            schema = WallDatabase.Schema.synchronous(),
            context = ctx.context,
            name = "wall.db",
        )

        return WallDatabaseWrapper(driver, WallDatabase(driver))
    }
}
