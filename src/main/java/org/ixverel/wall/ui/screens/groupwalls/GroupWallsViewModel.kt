/*
 * Holds the screen state for the user's group walls and pending invites, exposing read-only
 * StateFlows backed by private mutable ones. loadData and refresh both run fetchData in
 * viewModelScope, but toggle different busy flags, and loadData first resolves the current user's
 * id. Accepting or declining an invite refetches both lists only when that repository call
 * succeeds.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.models.GroupWallInvite
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.repository.UserRepository
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class GroupWallsViewModel(
    private val groupWallRepository: GroupWallRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    private val _groupWalls = MutableStateFlow<List<GroupWall>>(emptyList())
    val groupWalls: StateFlow<List<GroupWall>> = _groupWalls

    private val _pendingInvites = MutableStateFlow<List<GroupWallInvite>>(emptyList())
    val pendingInvites: StateFlow<List<GroupWallInvite>> = _pendingInvites

    private val _currentUserId = MutableStateFlow<Long?>(null)
    val currentUserId: StateFlow<Long?> = _currentUserId

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing

    fun loadData() {
        viewModelScope.launch {
            _isLoading.value = true
            // If getMe fails, currentUserId keeps its previous value (null on first load), and
            // loading still continues to fetchData.
            userRepository.getMe().onSuccess { _currentUserId.value = it.id }
            fetchData()
            _isLoading.value = false
        }
    }

    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            fetchData()
            _isRefreshing.value = false
        }
    }

    /**
     * The two requests run one after the other. Each list is replaced only on its own success, so
     * one list can update while the other keeps older data.
     */
    private suspend fun fetchData() {
        groupWallRepository.getMyGroupWalls().onSuccess { _groupWalls.value = it }
        groupWallRepository.getPendingInvites().onSuccess { _pendingInvites.value = it }
    }

    fun acceptInvite(inviteId: Long) {
        viewModelScope.launch {
            groupWallRepository.acceptInvite(inviteId).onSuccess {
                fetchData()
            }
        }
    }

    fun declineInvite(inviteId: Long) {
        viewModelScope.launch {
            groupWallRepository.declineInvite(inviteId).onSuccess {
                fetchData()
            }
        }
    }
}
