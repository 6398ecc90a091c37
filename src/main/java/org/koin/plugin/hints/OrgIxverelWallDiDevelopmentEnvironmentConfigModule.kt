/*
 * Hidden hint tying the development configuration to DevelopmentEnvironmentConfig; its body only
 * throws IllegalStateException through error.
 */
package org.koin.plugin.hints

import org.ixverel.wall.di.DevelopmentEnvironmentConfig

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun configuration_development(contributed: DevelopmentEnvironmentConfig) {
    error("Stub!")
}
