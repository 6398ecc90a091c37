/*
 * Exposes one group wall's latest message, a loading flag and its widget name to the UI, and
 * forwards user actions to the repository. Fetches run in viewModelScope coroutines, one on
 * creation and one every 30 seconds, but the shown message comes only from the repository's
 * observed flow.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.repository.GroupWallRepository
import org.koin.core.annotation.InjectedParam
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class GroupWallDetailViewModel(
    private val groupWallRepository: GroupWallRepository,
    @InjectedParam private val groupWallId: Long
) : ViewModel() {

    /**
     * Emits null until the repository flow first produces a value; upstream collection stays
     * active for 5 seconds after the last collector leaves, so a brief unsubscribe such as a
     * configuration change does not restart it.
     */
    val wallMessage: StateFlow<GroupWallMessage?> = groupWallRepository
        .observeLatestMessage(groupWallId)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    /**
     * Initializers and init blocks run in declaration order, so this block must stay below
     * _isLoading, which loadWallMessage writes.
     */
    init {
        loadWallMessage()
        startPeriodicRefresh()
    }

    private val _widgetName = MutableStateFlow(groupWallRepository.getWidgetName(groupWallId))
    val widgetName: StateFlow<String?> = _widgetName

    private val _widgetNameResult = MutableStateFlow<Result<Unit>?>(null)
    val widgetNameResult: StateFlow<Result<Unit>?> = _widgetNameResult

    // Re-fetches the latest message every 30 seconds while the view model is alive.
    private fun startPeriodicRefresh() {
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled as the view model is cleared,
            // because delay is cancellable.
            while (true) {
                delay(30000)
                groupWallRepository.getLatestMessage(groupWallId)
            }
        }
    }

    fun loadWallMessage() {
        viewModelScope.launch {
            _isLoading.value = true
            // The return value is ignored; the UI sees the message only through wallMessage.
            groupWallRepository.getLatestMessage(groupWallId)
            _isLoading.value = false
        }
    }

    fun clearWall() {
        viewModelScope.launch {
            groupWallRepository.clearWall(groupWallId)
        }
    }

    fun reactToMessage(messageId: Long, emoji: String) {
        viewModelScope.launch {
            groupWallRepository.reactToMessage(groupWallId, messageId, emoji)
        }
    }

    fun removeReaction(messageId: Long) {
        viewModelScope.launch {
            groupWallRepository.removeReaction(groupWallId, messageId)
        }
    }

    /**
     * widgetNameResult reports every outcome, but widgetName changes only on success, so after a
     * failure it still shows the previous name.
     */
    fun updateWidgetName(name: String) {
        viewModelScope.launch {
            val result = groupWallRepository.updateWidgetName(groupWallId, name)
            _widgetNameResult.value = result
            if (result.isSuccess) {
                _widgetName.value = name
            }
        }
    }
}
