/*
 * Exposes the current user's wall message and wall-visibility setting to the home screen. The user
 * id comes from two token stores and drives wallMessage, which switches to that user's repository
 * stream when the id changes. Visibility changes show at once and are undone if the server call
 * fails.
 */
package org.ixverel.wall.ui.screens.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.ixverel.wall.models.Message
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.repository.UserRepository
import org.ixverel.wall.storage.TokenStorage
import org.ixverel.wall.storage.TokenStorage1
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class HomeViewModel(
    private val messageRepository: MessageRepository,
    private val userRepository: UserRepository,
    private val tokenStorage: TokenStorage,
    tokenStorage1: TokenStorage1
) : ViewModel() {

    /**
     * A null id from tokenStorage1 falls back to tokenStorage, then to 0; for example, null with a
     * stored 42 gives 42. Ids of 0 or below count as no user in the code below.
     */
    private val userIdFlow = tokenStorage1.currentUserId
        .map { it ?: tokenStorage.getCurrentUserId() ?: 0L }
        .stateIn(viewModelScope, SharingStarted.Eagerly, tokenStorage.getCurrentUserId() ?: 0L)

    /**
     * flatMapLatest cancels the previous user's stream on each id change. The upstream stays
     * active for 5 seconds after the last collector leaves.
     */
    val wallMessage: StateFlow<Message?> = userIdFlow
        .flatMapLatest { id ->
            if (id > 0) messageRepository.observeWallMessage(id)
            else flowOf(null)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    private val _isWallPublic = MutableStateFlow(true)
    val isWallPublic: StateFlow<Boolean> = _isWallPublic

    init {
        loadWallMessage()
        loadWallSettings()
        viewModelScope.launch {
            // drop(1) skips the value the StateFlow replays on collection, so the loads just
            // started above are not repeated.
            userIdFlow.drop(1).distinctUntilChanged().collect { id ->
                if (id > 0) {
                    loadWallMessage()
                    loadWallSettings()
                }
            }
        }
    }

    private fun loadWallSettings() {
        viewModelScope.launch {
            userRepository.getMe().onSuccess { _isWallPublic.value = it.isWallPublic }
        }
    }

    fun setWallPublic(isPublic: Boolean) {
        // Kept so a failed server call can restore the toggle.
        val previous = _isWallPublic.value
        _isWallPublic.value = isPublic
        viewModelScope.launch {
            userRepository.setWallPublic(isPublic).onFailure {
                _isWallPublic.value = previous
            }
        }
    }

    /**
     * Fetches without touching either progress flag, and the returned value is ignored.
     */
    fun refreshWallMessages() {
        viewModelScope.launch(Dispatchers.IO) {
            messageRepository.getWallMessage()
        }
    }

    /** Reloads the wall message, with isRefreshing set while it runs. */
    fun pullRefresh() {
        viewModelScope.launch(Dispatchers.IO) {
            _isRefreshing.value = true
            messageRepository.getWallMessage()
            _isRefreshing.value = false
        }
    }

    /**
     * This is the same fetch as pullRefresh, but it drives isLoading instead of isRefreshing.
     */
    fun loadWallMessage() {
        viewModelScope.launch(Dispatchers.IO) {
            _isLoading.value = true
            messageRepository.getWallMessage()
            _isLoading.value = false
        }
    }

    fun clearWall() {
        viewModelScope.launch(Dispatchers.IO) {
            messageRepository.clearWall()
        }
    }

    fun reactToMessage(messageId: Long, emoji: String) {
        viewModelScope.launch { messageRepository.reactToMessage(messageId, emoji) }
    }

    fun removeReaction(messageId: Long) {
        viewModelScope.launch { messageRepository.removeReaction(messageId) }
    }
}
