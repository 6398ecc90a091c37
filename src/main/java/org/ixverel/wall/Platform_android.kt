package org.ixverel.wall

/**
 * Each call builds a new AndroidPlatform instance.
 */
actual fun getPlatform(): Platform = AndroidPlatform()
