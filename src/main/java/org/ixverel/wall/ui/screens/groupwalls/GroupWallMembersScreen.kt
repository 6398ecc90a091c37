/*
 * Lists a group wall's members and lets the wall's owner remove the others. A view model keyed by
 * the wall id holds the member list, which loadMembers fills when the screen enters composition.
 * Removal goes back through the same view model, and the rows follow its members flow. Whether the
 * viewer owns the wall comes from the caller as isOwner. Each row's badge comes from that member's
 * own role.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The wall's members, its owner marked with a badge. When the signed-in user owns the wall, every
 * other member can be removed.
 */
@Composable
fun GroupWallMembersScreen(
    groupWallId: Long,
    groupName: String,
    isOwner: Boolean,
    onBack: () -> Unit,
    onInviteFriends: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One view model per wall id, with the id passed to its constructor, so members of different
    // walls never mix.
    val viewModel: GroupWallMembersViewModel =
        koinViewModel(key = "group_wall_members_$groupWallId") { parametersOf(groupWallId) }
    val members by viewModel.members.collectAsState()

    // Keyed on Unit, so it runs once per entry into composition rather than on each recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadMembers()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("$groupName Members") },
                navigationIcon = { IconButton(onClick = onBack, content = backIcon) },
                actions = { IconButton(onClick = onInviteFriends, content = inviteFriendsIcon) },
            )
        },
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Rows are keyed by membership id, so after a removal the remaining rows keep their
            // identity and state.
            items(members, key = { it.membershipId }) { member ->
                val isOwnerMember = member.role == "owner"
                ListItem(
                    headlineContent = { Text(member.displayName) },
                    supportingContent = { Text("@${member.username}") },
                    trailingContent = {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The badge depends only on the row's role, not on who is viewing, so
                            // every viewer sees it.
                            if (isOwnerMember) {
                                Surface(
                                    shape = CircleShape,
                                    color = MaterialTheme.colorScheme.primaryContainer,
                                    content = ownerBadge,
                                )
                            }
                            // Only the owner removes members, and never himself.
                            if (isOwner && !isOwnerMember) {
                                // Removal goes by the member's user id, not by the membership id
                                // that keys the row.
                                IconButton(
                                    onClick = { viewModel.removeMember(member.userId) },
                                    content = removeMemberIcon,
                                )
                            }
                        }
                    },
                )
            }
        }
    }
}
