package org.ixverel.wall.ui.screens.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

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
    Icon(Icons.Default.PersonAdd, "Add friend")
}

/**
 * Header label for the pending requests section.
 */
@Composable
internal fun LazyItemScope.pendingRequestsHeader() {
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
    // The 16dp icon size and the 4dp gap below keep the icon and label compact inside the button
    // row.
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
    // This uses the same padding and style as the pending requests header, so both sections look
    // alike.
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
    // onSurfaceVariant renders this placeholder as muted secondary text.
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
    // The AutoMirrored Send icon flips in right-to-left layouts, and the primary tint marks
    // writing as the main action on a friend row.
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
    // The onSurfaceVariant tint keeps history visually secondary to the primary-tinted write
    // action.
    Icon(
        Icons.Default.History,
        "View wall history",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
