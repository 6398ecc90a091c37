/*
 * Holds fixed pieces of Compose UI for the group walls screen as lambda values in one object, so
 * each is built once and every use gets the same instance. The LazyItemScope ones are meant as
 * lazy list items, acceptButtonContent fills a row-shaped slot, and the rest are plain composable
 * slots. None holds state; colors and text styles are read from MaterialTheme each time a piece is
 * drawn.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Static composable content shared by the group walls screen.
internal object ComposableSingletons {

    /**
     * Centering only shows when the caller's constraints make the Box larger than the icon; the
     * null description lets screen readers skip it as decoration.
     */
    @JvmField
    val groupIconContent: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Default.Groups,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
    }

    @JvmField
    val sectionSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(8.dp))
    }

    /**
     * The hint's "+" refers to the Add icon in createGroupIcon.
     */
    @JvmField
    val emptyGroupsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "No groups yet. Tap + to create one!",
            modifier = Modifier.padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * The error tint sets decline apart from the untinted accept button.
     */
    @JvmField
    val declineIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Decline", tint = MaterialTheme.colorScheme.error)
    }

    @JvmField
    val createGroupIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = "Create group")
    }

    /**
     * Shares padding and titleMedium with myGroupsHeader, so change both to keep the sections
     * matching.
     */
    @JvmField
    val pendingInvitesHeader: @Composable LazyItemScope.() -> Unit = {
        Text("Pending Invites", modifier = Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
    }

    /**
     * The RowScope receiver lets the caller's row place icon, 4dp gap and label side by side.
     */
    @JvmField
    val acceptButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Check, contentDescription = "Accept", modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Accept")
    }

    @JvmField
    val myGroupsHeader: @Composable LazyItemScope.() -> Unit = {
        Text("My Groups", modifier = Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
    }

    @JvmField
    val groupsTitle: @Composable () -> Unit = {
        Text("Groups")
    }
}
