package org.ixverel.wall

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton store for pending deep link navigation.
 * Holds the GroupWallId to navigate to until it is consumed.
 */
object DeepLinkSignal {
    /**
     * Null means no navigation is pending; a new call replaces any id that has not been consumed
     * yet.
     */
    private val _pendingGroupWallId = MutableStateFlow<Long?>(null)
    val pendingGroupWallId: StateFlow<Long?> = _pendingGroupWallId.asStateFlow()

    fun navigateToGroup(groupWallId: Long) {
        _pendingGroupWallId.value = groupWallId
    }

    /**
     * Clear after navigating, or the StateFlow replays the same id to every new collector.
     */
    fun consume() {
        _pendingGroupWallId.value = null
    }
}
