/*
 * Shows the feed catalogue and the user's subscriptions in two tabs, both read from one view
 * model's state flows. Feeds are loaded once when the screen enters composition, and after that
 * the screen only redraws as feeds, subscriptions and the loading flag change. Subscribing takes
 * two steps: the Subscribe button only stores the chosen feed in local state, and the confirm
 * button of the dialog is what calls the view model. My Feeds joins each subscription to its feed
 * by id and leads to that feed's settings. FeedCard draws the rows of both tabs, each with its own
 * trailing action.
 */
package org.ixverel.wall.ui.screens.feeds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.ixverel.wall.models.WallFeed
import org.ixverel.wall.ui.screens.friends.FeedsViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * Two tabs over the same view model: Browse lists the feed catalogue, My Feeds the user's
 * subscriptions, each leading to its settings.
 */
@Composable
fun FeedsScreen(
    onBack: () -> Unit,
    onNavigateToFeedSettings: (Long, String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedsViewModel = koinViewModel(),
) {
    // Each collected flow causes recomposition when it changes. If the view model updates
    // subscriptions after a subscribe, the Browse row switches to its disabled subscribed form
    // with no extra code here.
    val feeds by viewModel.feeds.collectAsState()
    val subscriptions by viewModel.subscriptions.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Tab index: 0 is Browse and 1 is My Feeds. It is held with remember, so it survives
    // recomposition but is lost when the screen leaves composition.
    var selectedTab by remember { mutableIntStateOf(0) }
    // This is non-null while the confirmation dialog is open. The dialog at the end of this
    // function shows whenever it holds a feed, and every way out of the dialog sets it back to
    // null.
    var feedToSubscribe by remember { mutableStateOf<WallFeed?>(null) }

    // The effect is keyed on Unit, so loadFeeds runs once per entry into composition and not on
    // each recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadFeeds()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsFeedsScreenKt.feedsTitle,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsFeedsScreenKt.backIcon)
                },
            )
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = ComposableSingletonsFeedsScreenKt.browseTabLabel)
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = ComposableSingletonsFeedsScreenKt.myFeedsTabLabel)
            }
            // Loading takes priority over both tabs: while isLoading is true, neither list is
            // shown, whichever tab is selected.
            if (isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            } else if (selectedTab == 0) {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Feed ids are the list keys, so rows keep their identity across reloads.
                    // LazyColumn throws if the same key appears twice.
                    items(feeds, key = { it.id }) { feed ->
                        FeedCard(feed) {
                            // Each row scans subscriptions for a matching feedId, so with 20 feeds
                            // and 5 subscriptions a full pass is 100 comparisons per
                            // recomposition.
                            if (subscriptions.any { it.feedId == feed.id }) {
                                // The button is disabled and its onClick is empty, so it only
                                // marks the subscribed state and cannot be pressed.
                                OutlinedButton(onClick = {}, enabled = false, content = ComposableSingletonsFeedsScreenKt.subscribedButtonContent)
                            } else {
                                // This only records the feed to open the dialog. The actual
                                // subscribe call waits for the dialog's confirm button.
                                Button(onClick = { feedToSubscribe = feed }, content = ComposableSingletonsFeedsScreenKt.subscribeButtonLabel)
                            }
                        }
                    }
                }
            } else if (subscriptions.isEmpty()) {
                // This note appears only on My Feeds, when nothing is loading and the subscription
                // list is empty.
                Text("No subscriptions yet", modifier = Modifier.padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
            } else {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Subscriptions are keyed by feedId, so two subscriptions to the same feed
                    // would collide as keys.
                    items(subscriptions, key = { it.feedId }) { subscription ->
                        val feed = feeds.find { it.id == subscription.feedId } ?: return@items
                        // The schedule replaces the description: a frequency of daily with
                        // preferredTime 08:00 reads "daily at 08:00".
                        FeedCard(feed, detail = "${subscription.frequency} at ${subscription.preferredTime}") {
                            // The feed's id and name are handed to the caller's navigation
                            // callback.
                            IconButton(
                                onClick = { onNavigateToFeedSettings(feed.id, feed.name) },
                                content = ComposableSingletonsFeedsScreenKt.settingsIcon,
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is drawn outside the Scaffold, so it overlays either tab. Confirm subscribes and
    // then closes it, while dismiss and cancel only close it.
    feedToSubscribe?.let { feed ->
        AlertDialog(
            onDismissRequest = { feedToSubscribe = null },
            title = { Text("Subscribe to ${feed.name}?") },
            text = { Text(feed.description) },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.subscribe(feed.id); feedToSubscribe = null },
                    content = ComposableSingletonsFeedsScreenKt.confirmSubscribeLabel,
                )
            },
            dismissButton = {
                TextButton(onClick = { feedToSubscribe = null }, content = ComposableSingletonsFeedsScreenKt.cancelLabel)
            },
        )
    }
}

/** One feed: its emoji, name and description (or [detail]), category, and an [action] at the end. */
@Composable
private fun FeedCard(feed: WallFeed, detail: String = feed.description, action: @Composable () -> Unit) {
    // The card fills the available width.
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The icon is text drawn at headline size at the start of the row.
            Text(feed.icon, style = MaterialTheme.typography.headlineMedium)
            // Weight 1f gives this column whatever space the icon and the action leave, so long
            // text wraps here instead of pushing the action off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(feed.name, style = MaterialTheme.typography.titleMedium)
                // detail defaults to the description, which Browse uses. My Feeds passes the
                // schedule instead.
                Text(detail, style = MaterialTheme.typography.bodyMedium)
                Text(feed.category, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
            }
            // The caller fills this trailing slot: Browse puts the subscribe state here and My
            // Feeds the settings button.
            action()
        }
    }
}
