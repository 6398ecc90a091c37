/*
 * Enumerates the two record types, AUDIO and VIDEO, as a closed set.
 */
package org.ixverel.wall.ui.screens.message

enum class RecordType {
    AUDIO,
    VIDEO
}
