/*
 * Loads and shows the members of one group wall, and removes a member by user id. removeMember
 * reloads the whole list through loadMembers only after the repository reports success, so the
 * shown list follows the repository's state rather than being edited locally.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.GroupWallMember
import org.ixverel.wall.repository.GroupWallRepository

class GroupWallMembersViewModel(
    private val groupWallRepository: GroupWallRepository,
    private val groupWallId: Long
) : ViewModel() {

    private val _members = MutableStateFlow<List<GroupWallMember>>(emptyList())
    val members: StateFlow<List<GroupWallMember>> = _members

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    fun loadMembers() {
        viewModelScope.launch {
            _isLoading.value = true
            val result = groupWallRepository.getMembers(groupWallId)
            // A failed fetch keeps the previous member list; only the loading flag is reset.
            if (result.isSuccess) {
                _members.value = result.getOrThrow()
            }
            _isLoading.value = false
        }
    }

    fun removeMember(userId: Long) {
        viewModelScope.launch {
            val result = groupWallRepository.removeMember(groupWallId, userId)
            if (result.isSuccess) {
                // Starts a separate coroutine, so isLoading turns on again during the refresh.
                loadMembers()
            }
        }
    }
}
