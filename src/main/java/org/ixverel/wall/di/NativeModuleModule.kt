/*
 * Registers three lazy singletons for NativeModule; the database wrapper is built from the context
 * wrapper resolved from this same container.
 */
package org.ixverel.wall.di

import io.ktor.client.engine.HttpClientEngine
import org.koin.dsl.module
import org.koin.plugin.module.dsl.buildSingle

fun NativeModule.module() = module(createdAtStart = false) {
    buildSingle(ContextWrapper::class, null, { providesContextWrapper(this) })
    buildSingle(HttpClientEngine::class, null, { getHttpClientEngine() })
    buildSingle(WallDatabaseWrapper::class, null, { getWallDatabaseWrapper(get<ContextWrapper>()) })
}
