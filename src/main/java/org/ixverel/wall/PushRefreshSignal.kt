package org.ixverel.wall

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet

/**
 * Singleton signal bus: any component can emit a refresh event,
 * which observers pick up through [refreshCount].
 */
object PushRefreshSignal {
    private val _refreshCount = MutableStateFlow(0L)
    val refreshCount: StateFlow<Long> = _refreshCount.asStateFlow()

    fun triggerRefresh() {
        // The increment is atomic, so concurrent calls each store their own value.
        val current = _refreshCount.updateAndGet { it + 1 }
        // The counter only rises, so every call gives a new value and a StateFlow collector sees
        // each change, e.g. 0 → 1 → 2.
        println("[PushRefreshSignal] triggerRefresh: ${current - 1} → $current")
    }
}
