package org.ixverel.wall

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton signal bus: any component can emit a refresh event,
 * which observers pick up through [refreshCount].
 */
object PushRefreshSignal {
    private val _refreshCount = MutableStateFlow(0L)
    val refreshCount: StateFlow<Long> = _refreshCount.asStateFlow()

    fun triggerRefresh() {
        // The read and the increment are separate steps, so two concurrent calls may log or store
        // the same value.
        val previous = _refreshCount.value
        // The counter only rises, so every call gives a new value and a StateFlow collector sees
        // each change, e.g. 0 → 1 → 2.
        _refreshCount.value += 1
        println("[PushRefreshSignal] triggerRefresh: $previous → ${_refreshCount.value}")
    }
}
