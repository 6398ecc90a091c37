/*
 * Shows the friends screen, collecting friends, pending requests, the loading flag and the error
 * text from a FriendsViewModel and loading them once when the screen is first composed. While
 * loading, the whole body is a centred spinner. Otherwise one lazy list shows, in order, any
 * error, the pending requests section (only when there are requests) and then the friends section.
 * Small composables supply the labels and icons, and UserRow lays out each person with
 * caller-supplied trailing actions. Accepting a request goes to the view model, while writing on a
 * wall, viewing its history and adding a friend are handed to navigation callbacks.
 */
package org.ixverel.wall.ui.screens.friends

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.ixverel.wall.models.User
import org.koin.compose.viewmodel.koinViewModel

/**
 * Title text for the friends list screen top bar.
 */
@Composable
internal fun friendsTitle() {
    Text("Friends")
}

/**
 * Icon for the add friend action button.
 */
@Composable
internal fun addFriendIcon() {
    // "Add friend" is the content description for the floating action button.
    Icon(Icons.Default.PersonAdd, "Add friend")
}

/**
 * Header label for the pending requests section.
 */
@Composable
internal fun LazyItemScope.pendingRequestsHeader() {
    // The LazyItemScope receiver means this header can only be called from inside a lazy list
    // item.
    Text(
        "Pending Requests",
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

/**
 * Contents of the Accept button for a pending friend request (icon + label).
 */
@Composable
internal fun RowScope.acceptButtonContent() {
    // The RowScope receiver lets this sit directly in the Button's content row: a 16 dp check
    // icon, a 4 dp gap, then the label.
    Icon(Icons.Default.Check, "Accept", modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text("Accept")
}

/**
 * Vertical spacer between two list sections.
 */
@Composable
internal fun LazyItemScope.spacerItem() {
    Spacer(Modifier.height(8.dp))
}

/**
 * Header label for the friends list section.
 */
@Composable
internal fun LazyItemScope.friendsHeader() {
    Text(
        "Friends",
        modifier = Modifier.padding(vertical = 8.dp),
        style = MaterialTheme.typography.titleMedium,
    )
}

/**
 * Placeholder text shown when the user has no friends yet.
 */
@Composable
internal fun LazyItemScope.noFriendsText() {
    // Shown instead of friend rows when the friends list is empty; the Friends header above it
    // still appears.
    Text(
        "No friends yet. Tap + to add friends!",
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Icon for writing on a friend's wall.
 */
@Composable
internal fun writeOnWallIcon() {
    Icon(
        Icons.AutoMirrored.Filled.Send,
        "Write on wall",
        tint = MaterialTheme.colorScheme.primary,
    )
}

/**
 * Icon for viewing a friend's wall history.
 */
@Composable
internal fun viewWallHistoryIcon() {
    Icon(
        Icons.Default.History,
        "View wall history",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Incoming friend requests with an Accept button, then the friends, each with actions to write on
 * their wall or view its history; the + button opens Add friend.
 */
@Composable
fun FriendsScreen(
    onNavigateToAddFriend: () -> Unit,
    onNavigateToFriendWallHistory: (Long, String) -> Unit,
    onWallMessageFriend: (Long, String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FriendsViewModel = koinViewModel(),
) {
    val friends by viewModel.friends.collectAsState()
    val pendingRequests by viewModel.pendingRequests.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    // Keying on Unit runs loadFriends only once, when the screen first enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadFriends()
    }

    Scaffold(
        modifier = modifier,
        topBar = { TopAppBar(title = { friendsTitle() }) },
        floatingActionButton = {
            FloatingActionButton(onClick = onNavigateToAddFriend) { addFriendIcon() }
        },
    ) { innerPadding ->
        if (isLoading) {
            // While loading, the spinner replaces the whole list, including any error message and
            // the sections already loaded.
            Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else {
            // The Scaffold's inner padding is applied first, then a further 16 dp on the left and
            // right for the list content.
            LazyColumn(Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp)) {
                // The error appears as the first list item, above the sections, rather than
                // replacing them, so any loaded requests and friends stay visible.
                error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
                // The pending header, rows and trailing spacer are all skipped when there are no
                // requests, so the list starts at the Friends header.
                if (pendingRequests.isNotEmpty()) {
                    item { pendingRequestsHeader() }
                    // The "request_" and "friend_" prefixes keep keys distinct between the two
                    // sections. For example, request 5 and friend 5 become "request_5" and
                    // "friend_5", since LazyColumn rejects duplicate keys.
                    items(pendingRequests, key = { "request_${it.requestId}" }) { request ->
                        UserRow(request.user) {
                            // Accepting passes the request's own ID, not the user's ID, to the
                            // view model.
                            Button(onClick = { viewModel.acceptRequest(request.requestId) }) {
                                acceptButtonContent()
                            }
                        }
                    }
                    item { spacerItem() }
                }
                item { friendsHeader() }
                if (friends.isEmpty()) {
                    item { noFriendsText() }
                } else {
                    // Each friend row has two actions, and both callbacks receive the friend's ID
                    // and display name.
                    items(friends, key = { "friend_${it.id}" }) { friend ->
                        UserRow(friend) {
                            IconButton(onClick = { onWallMessageFriend(friend.id, friend.displayName) }) {
                                writeOnWallIcon()
                            }
                            IconButton(onClick = { onNavigateToFriendWallHistory(friend.id, friend.displayName) }) {
                                viewWallHistoryIcon()
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A user's display name and username, followed by the given actions at the end of the row.
 */
@Composable
internal fun UserRow(user: User, actions: @Composable RowScope.() -> Unit) {
    // Vertical centring aligns the icon buttons with the two-line name block.
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) makes the name column take all the width the actions do not use, which pushes
        // the actions to the end of the row.
        Column(Modifier.weight(1f)) {
            Text(user.displayName, style = MaterialTheme.typography.bodyLarge)
            // The username is shown with a leading "@" in smaller, muted text under the display
            // name.
            Text("@${user.username}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        actions()
    }
}
