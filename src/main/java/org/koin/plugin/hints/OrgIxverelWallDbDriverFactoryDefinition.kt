/*
 * Hidden hint recording DriverFactory as a single with a KoinComponent binding; its body throws
 * IllegalStateException if it is ever run.
 */
package org.koin.plugin.hints

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun definition_single(contributed: org.ixverel.wall.db.DriverFactory, binding0: org.koin.core.component.KoinComponent) {
    error("Stub!")
}
