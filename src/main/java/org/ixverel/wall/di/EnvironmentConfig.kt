/*
 * Base for environment configs, where each instance reads the platform once for subclasses to
 * branch on.
 */
package org.ixverel.wall.di

import org.ixverel.wall.Platform
import org.ixverel.wall.getPlatform
import org.koin.core.annotation.Named

abstract class EnvironmentConfig {

    protected val platform: Platform = getPlatform()

    @Named("apiBaseUrl")
    abstract fun apiBaseUrl(): String
}
