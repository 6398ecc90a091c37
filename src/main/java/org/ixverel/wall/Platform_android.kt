/*
 * Android entry point that returns a new AndroidPlatform on every call.
 */
package org.ixverel.wall

fun getPlatform(): Platform = AndroidPlatform()
