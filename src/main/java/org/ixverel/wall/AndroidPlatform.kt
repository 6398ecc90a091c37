/*
 * Supplies the Android Platform: a name carrying the SDK level, and an emulator guess made from
 * build strings.
 */
package org.ixverel.wall

import android.os.Build

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"

    /**
     * True if any single check matches; the brand and device check needs both to start with
     * generic.
     */
    override val isEmulator: Boolean
        get() = (
            Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.startsWith("unknown") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("sdk_gphone64_arm64") ||
            Build.MODEL.contains("Android SDK built for x86") ||
            (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
        )
}
