/*
 * Hidden hints for three NativeModule definitions. Each function name pairs the module with a
 * definition name, and the contributed parameter gives the type that definition provides. Each
 * body throws IllegalStateException through error.
 */
package org.koin.plugin.hints

import org.ixverel.wall.di.ContextWrapper
import org.ixverel.wall.di.WallDatabaseWrapper

/**
 * The HttpClientEngine is also bound as CoroutineScope and as Closeable, numbered in parameter
 * order.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun moduledef_org_ixverel_wall_di_NativeModule__getHttpClientEngine(contributed: io.ktor.client.engine.HttpClientEngine, binding0: kotlinx.coroutines.CoroutineScope, binding1: java.io.Closeable) {
    error("Stub!")
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun moduledef_org_ixverel_wall_di_NativeModule__getWallDatabaseWrapper(contributed: WallDatabaseWrapper) {
    error("Stub!")
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun moduledef_org_ixverel_wall_di_NativeModule__providesContextWrapper(contributed: ContextWrapper) {
    error("Stub!")
}
