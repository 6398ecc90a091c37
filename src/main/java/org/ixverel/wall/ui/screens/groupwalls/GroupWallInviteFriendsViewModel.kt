/*
 * Builds the list of friends who can be invited to one group wall, tracks which of them the user
 * has picked, and sends the invitations. loadFriends first fetches the wall's members and then the
 * friend list, dropping anyone who is already a member. toggleSelection edits the set of chosen
 * ids, and sendInvites submits that set. Loading, sending and success are exposed as separate
 * state flows for the UI to observe.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.User
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.GroupWallRepository

class GroupWallInviteFriendsViewModel(
    private val friendRepository: FriendRepository,
    private val groupWallRepository: GroupWallRepository,
    private val groupWallId: Long
) : ViewModel() {

    private val _availableFriends = MutableStateFlow<List<User>>(emptyList())
    val availableFriends: StateFlow<List<User>> = _availableFriends

    private val _selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedIds: StateFlow<Set<Long>> = _selectedIds

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _isSending = MutableStateFlow(false)
    val isSending: StateFlow<Boolean> = _isSending

    private val _invitesSent = MutableStateFlow(false)
    val invitesSent: StateFlow<Boolean> = _invitesSent

    fun loadFriends() {
        viewModelScope.launch {
            _isLoading.value = true
            val existingIds = mutableSetOf<Long>()
            // If the member lookup fails, existingIds stays empty and no friend is filtered out.
            val membersResult = groupWallRepository.getMembers(groupWallId)
            if (membersResult.isSuccess) {
                existingIds.addAll(membersResult.getOrThrow().map { it.userId })
            }
            val result = friendRepository.getFriends()
            // On failure the previously shown friend list is kept unchanged.
            if (result.isSuccess) {
                // Only offer friends who are not already members of the wall
                _availableFriends.value = result.getOrThrow().filter { it.id !in existingIds }
            }
            _isLoading.value = false
        }
    }

    fun toggleSelection(userId: Long) {
        // Flips the id in an immutable set; for example {1, 2} toggled with 2 gives {1}, and
        // toggled with 3 gives {1, 2, 3}.
        _selectedIds.value = if (userId in _selectedIds.value) {
            _selectedIds.value - userId
        } else {
            _selectedIds.value + userId
        }
    }

    fun sendInvites() {
        viewModelScope.launch {
            _isSending.value = true
            // Sends the selection as it stands when the coroutine runs.
            val result = groupWallRepository.inviteFriends(groupWallId, _selectedIds.value.toList())
            // invitesSent is only set on success; a failure leaves it false and only clears
            // isSending.
            if (result.isSuccess) {
                _invitesSent.value = true
            }
            _isSending.value = false
        }
    }
}
