/*
 * Reports video recording as unsupported on Android through a fixed false flag.
 */
package org.ixverel.wall.media

val isVideoRecordingSupported: Boolean = false
