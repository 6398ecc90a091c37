package org.ixverel.wall.ui.screens.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.FriendRequest
import org.ixverel.wall.models.User
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.UserRepository
import org.koin.core.annotation.KoinViewModel

/**
 * Backs both the friends list and the add friend screen: friends, incoming requests, user search,
 * suggestions and the requests sent from here.
 */
@KoinViewModel
class FriendsViewModel(
    private val friendRepository: FriendRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    private val _friends = MutableStateFlow<List<User>>(emptyList())
    val friends: StateFlow<List<User>> = _friends

    private val _pendingRequests = MutableStateFlow<List<FriendRequest>>(emptyList())
    val pendingRequests: StateFlow<List<FriendRequest>> = _pendingRequests

    private val _searchResults = MutableStateFlow<List<User>>(emptyList())
    val searchResults: StateFlow<List<User>> = _searchResults

    private val _suggestedUsers = MutableStateFlow<List<User>>(emptyList())
    val suggestedUsers: StateFlow<List<User>> = _suggestedUsers

    /**
     * Ids of the users a request went out to from this screen, so they show as sent without a
     * reload.
     */
    private val _sentRequestIds = MutableStateFlow<Set<Long>>(emptySet())
    val sentRequestIds: StateFlow<Set<Long>> = _sentRequestIds

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private var searchJob: Job? = null

    fun loadFriends() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            fetchFriends()
            _isLoading.value = false
        }
    }

    /**
     * Friends and requests are fetched one after the other. If the request fetch fails,
     * pendingRequests keeps its previous value.
     */
    private suspend fun fetchFriends() {
        friendRepository.getFriends()
            .onSuccess { _friends.value = it }
            .onFailure { _error.value = it.message }
        friendRepository.getFriendRequests().onSuccess { _pendingRequests.value = it }
    }

    /**
     * On success both lists are fetched again, so the accepted request leaves pendingRequests and
     * the new friend appears.
     */
    fun acceptRequest(requestId: Long) {
        viewModelScope.launch {
            friendRepository.acceptFriendRequest(requestId)
                .onSuccess { fetchFriends() }
                .onFailure { _error.value = it.message }
        }
    }

    fun loadSuggestions() {
        viewModelScope.launch {
            userRepository.getSuggestedUsers().onSuccess { _suggestedUsers.value = it }
        }
    }

    /**
     * A newer query cancels the search still running, so results of an older query never
     * overwrite newer ones; a blank query clears the results.
     */
    fun searchUsers(query: String) {
        // The cancel runs before the blank check, so clearing the field also stops an older search
        // from filling results afterwards.
        searchJob?.cancel()
        // Any old error is dropped as soon as the query changes.
        _error.value = null
        if (query.isBlank()) {
            _searchResults.value = emptyList()
            return
        }
        searchJob = viewModelScope.launch {
            // Only the trimmed text is sent, so " ann " searches for "ann".
            userRepository.searchUsers(query.trim())
                .onSuccess { _searchResults.value = it }
                .onFailure { _error.value = it.message }
        }
    }

    fun sendFriendRequest(userId: Long) {
        viewModelScope.launch {
            friendRepository.sendFriendRequest(userId)
                .onSuccess { _sentRequestIds.value += userId }
                .onFailure { _error.value = it.message }
        }
    }
}
