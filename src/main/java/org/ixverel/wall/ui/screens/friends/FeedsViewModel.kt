/*
 * Holds the feed list and the user's feed subscriptions for a screen, each exposed as a read-only
 * StateFlow over a private MutableStateFlow. loadFeeds fetches both lists and raises a loading
 * flag around the work. subscribe, unsubscribe and updateSettings call the repository and refetch
 * both lists only if that call succeeds. A failed result is ignored, so the previous list stays
 * shown. All work runs in viewModelScope.
 */
package org.ixverel.wall.ui.screens.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.ixverel.wall.models.UserFeedSubscription
import org.ixverel.wall.models.WallFeed
import org.ixverel.wall.repository.FeedRepository
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class FeedsViewModel(
    private val feedRepository: FeedRepository
) : ViewModel() {

    private val _feeds = MutableStateFlow<List<WallFeed>>(emptyList())
    val feeds: StateFlow<List<WallFeed>> = _feeds

    private val _subscriptions = MutableStateFlow<List<UserFeedSubscription>>(emptyList())
    val subscriptions: StateFlow<List<UserFeedSubscription>> = _subscriptions

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    fun loadFeeds() {
        viewModelScope.launch {
            // The flag is set before the first request and cleared only after the second one has
            // returned, whether or not either succeeded.
            _isLoading.value = true
            feedRepository.getFeeds().onSuccess {
                _feeds.value = it
            }
            feedRepository.getMySubscriptions().onSuccess {
                _subscriptions.value = it
            }
            _isLoading.value = false
        }
    }

    /**
     * Same fetch as loadFeeds but leaves isLoading alone, so refreshes after a change do not show
     * the loading state.
     */
    private fun refreshFeeds() {
        viewModelScope.launch {
            feedRepository.getFeeds().onSuccess {
                _feeds.value = it
            }
            feedRepository.getMySubscriptions().onSuccess {
                _subscriptions.value = it
            }
        }
    }

    fun subscribe(feedId: Long, frequency: String = "daily", preferredTime: String = "09:00", daysOfWeek: String = "") {
        viewModelScope.launch {
            feedRepository.subscribe(feedId, frequency, preferredTime, daysOfWeek).onSuccess {
                // Starts a separate coroutine for the refetch.
                refreshFeeds()
            }
        }
    }

    fun unsubscribe(feedId: Long) {
        viewModelScope.launch {
            feedRepository.unsubscribe(feedId).onSuccess {
                refreshFeeds()
            }
        }
    }

    fun updateSettings(feedId: Long, frequency: String, enabled: Boolean, preferredTime: String, daysOfWeek: String = "") {
        viewModelScope.launch {
            feedRepository.updateSettings(feedId, frequency, enabled, preferredTime, daysOfWeek).onSuccess {
                refreshFeeds()
            }
        }
    }
}
