/*
 * Holds one friend's wall messages, fetched on demand by load(friendId) and exposed as flows for
 * the messages, the loading flag and the last error.
 */
package org.ixverel.wall.ui.screens.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.Message
import org.ixverel.wall.repository.MessageRepository
import org.koin.core.annotation.KoinViewModel

/**
 * Loads the messages on a friend's wall; the friend has to have granted access, otherwise the
 * server's refusal ends up in error.
 */
@KoinViewModel
class FriendWallHistoryViewModel(
    private val messageRepository: MessageRepository
) : ViewModel() {

    /**
     * This list is emptied on failure, so a failed load does not leave earlier messages on screen.
     */
    private val _messages = MutableStateFlow<List<Message>>(emptyList())
    val messages: StateFlow<List<Message>> = _messages

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    fun load(friendId: Long) {
        viewModelScope.launch {
            _isLoading.value = true
            // Success also clears any earlier error. Failure stores the throwable's message, which
            // can be null.
            messageRepository.getFriendWallHistory(friendId)
                .onSuccess { _messages.value = it; _error.value = null }
                .onFailure { _messages.value = emptyList(); _error.value = it.message }
            // The flag is reset after either outcome.
            _isLoading.value = false
        }
    }
}
