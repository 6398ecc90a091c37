/*
 * Creates a group wall through the repository and reports the outcome three ways: isCreating while
 * the call runs, error text on failure, and the new wall as a one-off event on createdGroupWall.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.repository.GroupWallRepository
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class CreateGroupWallViewModel(
    private val groupWallRepository: GroupWallRepository
) : ViewModel() {

    private val _isCreating = MutableStateFlow(false)
    val isCreating: StateFlow<Boolean> = _isCreating

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * With no replay, the created wall reaches only collectors already subscribed when emit runs;
     * with none subscribed, emit returns at once and the wall is dropped.
     */
    private val _createdGroupWall = MutableSharedFlow<GroupWall>()
    val createdGroupWall: SharedFlow<GroupWall> = _createdGroupWall

    fun createGroupWall(name: String, description: String?) {
        viewModelScope.launch {
            _isCreating.value = true
            _error.value = null

            groupWallRepository.createGroupWall(name, description)
                .onSuccess { groupWall ->
                    _createdGroupWall.emit(groupWall)
                }
                .onFailure { e ->
                    _error.value = e.message ?: "Failed to create group"
                }

            // Runs after emit returns, so isCreating drops only once every subscribed collector
            // has received the new wall.
            _isCreating.value = false
        }
    }
}
