/*
 * Loads the message history of one group wall on demand and exposes it to the UI together with a
 * loading flag.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.repository.GroupWallRepository

class GroupWallHistoryViewModel(
    private val groupWallRepository: GroupWallRepository,
    private val groupWallId: Long
) : ViewModel() {

    private val _messages = MutableStateFlow<List<GroupWallMessage>>(emptyList())
    val messages: StateFlow<List<GroupWallMessage>> = _messages

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Nothing calls this automatically, so the screen must trigger it; each success replaces the
     * whole list, while a failed Result leaves the previous list, empty at first, in place.
     */
    fun loadHistory() {
        viewModelScope.launch {
            _isLoading.value = true
            groupWallRepository.getHistory(groupWallId).onSuccess {
                _messages.value = it
            }
            _isLoading.value = false
        }
    }
}
