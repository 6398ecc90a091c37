/*
 * Keeps the latest wall message, and the latest message for each tracked group wall, as observable
 * state. When polling is on, both are refreshed every 5 seconds. The loop, the one-off refreshOnce
 * calls and trackGroupWall all funnel through the same fetch helpers, which write state only on
 * success, so a failure keeps the last good value. A wall joins the loop once it is tracked, and
 * the loop reads a snapshot of the tracked set on each cycle.
 */
package org.ixverel.wall.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.models.Message
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.repository.MessageRepository
import org.koin.core.annotation.KoinViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@KoinViewModel
class WidgetViewModel(
    private val startPolling: Boolean = true
) : ViewModel(), KoinComponent {
    private val messageRepository: MessageRepository by inject()
    private val groupWallRepository: GroupWallRepository by inject()

    private val _mostRecentMessage = MutableStateFlow<Message?>(null)
    val mostRecentMessage: StateFlow<Message?> = _mostRecentMessage.asStateFlow()

    private val _groupWallMessages = MutableStateFlow<Map<Long, GroupWallMessage>>(emptyMap())
    val groupWallMessages: StateFlow<Map<Long, GroupWallMessage>> = _groupWallMessages.asStateFlow()

    /**
     * A concurrent set, because the IO loop reads it while trackGroupWall may add to it from
     * another thread.
     */
    private val trackedGroupWallIds = ConcurrentHashMap.newKeySet<Long>()

    init {
        if (startPolling) {
            viewModelScope.launch(Dispatchers.IO) {
                while (isActive) {
                    fetchAndStore()
                    fetchGroupWallMessages()
                    delay(5_000)
                }
            }
        }
    }

    fun trackGroupWall(groupWallId: Long) {
        // add returns false for an id already tracked, so each wall gets an immediate fetch only
        // the first time.
        if (trackedGroupWallIds.add(groupWallId)) {
            viewModelScope.launch {
                fetchGroupWallMessage(groupWallId)
            }
        }
    }

    private suspend fun fetchAndStore(): Message? {
        val result = messageRepository.getWallMessage()
        val newMessage = result.getOrNull()
        if (newMessage != null) {
            // A failed result leaves the previous message in place.
            _mostRecentMessage.value = newMessage
        }
        return newMessage
    }

    private suspend fun fetchGroupWallMessages() {
        // Iterate over a snapshot so walls tracked during a fetch don't break the loop
        for (groupWallId in trackedGroupWallIds.toList()) {
            fetchGroupWallMessage(groupWallId)
        }
    }

    private suspend fun fetchGroupWallMessage(groupWallId: Long) {
        val result = groupWallRepository.getLatestMessage(groupWallId)
        val newMessage = result.getOrNull()
        if (newMessage != null) {
            // update retries the read-modify-write, so concurrent fetches for different walls
            // cannot drop each other's entries.
            _groupWallMessages.update { it + (groupWallId to newMessage) }
        }
    }

    suspend fun refreshOnce(): Message? = fetchAndStore()

    // Non-suspending variant that delivers the result to a callback
    fun refreshOnce(callback: (Message?) -> Unit) {
        viewModelScope.launch {
            val result = fetchAndStore()
            // The callback is skipped if the ViewModel is cleared before the fetch completes.
            callback(result)
        }
    }
}
