/*
 * Builds the groups tab: a section of pending invites, present only when any exist, followed by
 * the user's group walls. One view model supplies walls, invites, the signed-in user's id and two
 * loading flags. loadData runs on entry, and pull-to-refresh calls refresh. Accept and decline go
 * to the view model by invite id. The create button and a tap on a wall only call back to the
 * caller; the tap passes the wall's id, its name and whether its ownerId equals the current user
 * id.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel

/**
 * Lists pending invites (accept or decline) above the user's group walls; pulling down refreshes
 * both, and tapping a wall opens it, as its owner when the wall's ownerId is the signed-in user.
 */
@Composable
fun GroupWallsScreen(
    onNavigateToCreate: () -> Unit,
    onNavigateToDetail: (Long, String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // No key is given, so this is the view model's default instance for its owner, not one per
    // wall.
    val viewModel: GroupWallsViewModel = koinViewModel()
    val groupWalls by viewModel.groupWalls.collectAsState()
    val pendingInvites by viewModel.pendingInvites.collectAsState()
    // Compared with each wall's ownerId when a wall is tapped; that comparison is the only place
    // ownership is decided on this screen.
    val currentUserId by viewModel.currentUserId.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()

    // Keyed on Unit, so it loads once per entry into composition.
    LaunchedEffect(Unit) {
        viewModel.loadData()
    }

    Scaffold(
        modifier = modifier,
        topBar = { TopAppBar(title = ComposableSingletons.groupsTitle) },
        floatingActionButton = {
            FloatingActionButton(onClick = onNavigateToCreate, content = ComposableSingletons.createGroupIcon)
        },
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing || isLoading,
            onRefresh = viewModel::refresh,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
        ) {
            // The pull indicator above also counts isLoading as refreshing, so the first load
            // shows the same indicator as a pull.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The header, the invite cards and the trailing spacer appear together or not at
                // all.
                if (pendingInvites.isNotEmpty()) {
                    item(content = ComposableSingletons.pendingInvitesHeader)
                    // Keys must be unique across the whole list; the invite_ prefix keeps invite
                    // keys apart from the walls' numeric id keys further down.
                    items(pendingInvites, key = { "invite_${it.id}" }) { invite ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.padding(16.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // weight(1f) lets the name column take the free width, so the
                                // decline and accept controls sit at the row's end.
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(invite.groupWallName, style = MaterialTheme.typography.titleMedium)
                                    Text(
                                        "Invited by ${invite.invitedByDisplayName}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                // Decline and accept both pass only the invite id to the view
                                // model.
                                IconButton(
                                    onClick = { viewModel.declineInvite(invite.id) },
                                    content = ComposableSingletons.declineIcon,
                                )
                                Button(
                                    onClick = { viewModel.acceptInvite(invite.id) },
                                    content = ComposableSingletons.acceptButtonContent,
                                )
                            }
                        }
                    }
                    item(content = ComposableSingletons.sectionSpacer)
                }
                // This header item is always emitted, even when there are no walls.
                item(content = ComposableSingletons.myGroupsHeader)
                // The empty text waits until loading ends, so it does not flash before the first
                // result arrives.
                if (groupWalls.isEmpty() && !isLoading) {
                    item(content = ComposableSingletons.emptyGroupsText)
                }
                // Keyed by wall id. The owner flag passed on click is true only when the wall's
                // ownerId equals currentUserId at the moment of the tap.
                items(groupWalls, key = { it.id }) { wall ->
                    Card(
                        onClick = { onNavigateToDetail(wall.id, wall.name, wall.ownerId == currentUserId) },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Row(
                            modifier = Modifier.padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // A fixed 40 dp circle holds the group icon, so the names on every
                            // card start at the same place.
                            Surface(
                                modifier = Modifier.size(40.dp),
                                shape = CircleShape,
                                color = MaterialTheme.colorScheme.primaryContainer,
                                content = ComposableSingletons.groupIconContent,
                            )
                            Spacer(Modifier.width(16.dp))
                            Column {
                                Text(wall.name, style = MaterialTheme.typography.titleMedium)
                                // A wall with a null description shows its name alone.
                                wall.description?.let {
                                    Text(
                                        it,
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
