/*
 * Hidden hint tying the production configuration to ProductionEnvironmentConfig; its body throws
 * IllegalStateException if it is run.
 */
package org.koin.plugin.hints

import org.ixverel.wall.di.ProductionEnvironmentConfig

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun configuration_production(contributed: ProductionEnvironmentConfig) {
    error("Stub!")
}
