/*
 * Hidden hint tying the default configuration to SharedModule; its body throws
 * IllegalStateException if it is run.
 */
package org.koin.plugin.hints

import org.ixverel.wall.di.SharedModule

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun configuration_default(contributed: SharedModule) {
    error("Stub!")
}
