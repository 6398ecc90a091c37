package org.ixverel.wall

/**
 * Both flags default to false, so a platform only has to override the ones it can detect.
 */
interface Platform {
    val name: String

    /**
     * Whether the app is running on an emulator or simulator.
     * Useful for dev-environment guards.
     */
    val isEmulator: Boolean
        get() = false

    /** Whether the app is running on a simulator. */
    val isSimulator: Boolean
        get() = false
}
