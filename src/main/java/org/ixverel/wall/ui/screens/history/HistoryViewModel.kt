package org.ixverel.wall.ui.screens.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.ixverel.wall.models.Message
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.storage.TokenStorage
import org.koin.core.annotation.KoinViewModel

/**
 * Received and sent messages of the signed-in user, read from the local cache; loadHistory
 * refreshes the cache from the server.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@KoinViewModel
class HistoryViewModel(
    private val messageRepository: MessageRepository,
    private val tokenStorage: TokenStorage
) : ViewModel() {

    /**
     * Re-read on every load, so the lists follow a change of the signed-in user.
     */
    private val userId = MutableStateFlow(tokenStorage.getCurrentUserId())

    /**
     * flatMapLatest drops the old user's query when the id changes. A null id gives an empty list.
     * WhileSubscribed(5000) keeps the query alive for five seconds after the last collector
     * leaves, so a short gap such as a rotation does not restart it.
     */
    val receivedMessages: StateFlow<List<Message>> = userId
        .flatMapLatest { id -> if (id != null) messageRepository.observeHistory(id) else flowOf(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Same shape as receivedMessages, but for messages the user sent.
     */
    val sentMessages: StateFlow<List<Message>> = userId
        .flatMapLatest { id -> if (id != null) messageRepository.observeSentMessages(id) else flowOf(emptyList()) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Both requests write into the cache, which the lists above observe.
     */
    fun loadHistory() {
        // Set before the requests start, so the lists already observe the right user when the
        // results land.
        userId.value = tokenStorage.getCurrentUserId()
        viewModelScope.launch {
            // Both calls run in sequence in one coroutine; if getHistory throws, getSentMessages
            // does not run.
            messageRepository.getHistory()
            messageRepository.getSentMessages()
        }
    }

    fun deleteMessage(id: Long) {
        viewModelScope.launch {
            messageRepository.deleteMessage(id)
        }
    }
}
