/*
 * Shows the friends a group wall can still invite, and sends invites to the ones the user picks. A
 * view model keyed by the wall id supplies the friend list, the selected ids, and the loading,
 * sending and sent flags. The screen only reads these values and forwards taps to the view model.
 * loadFriends runs when the screen enters composition. Each card toggles one id through the view
 * model, and the button calls sendInvites once at least one id is chosen.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
import org.koin.core.parameter.parametersOf

/**
 * Friends who are not yet members of the wall; tapping cards selects them, and the button sends
 * one invite to each selected friend.
 */
@Composable
fun GroupWallInviteFriendsScreen(
    groupWallId: Long,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key gives each wall its own view model instance, and parametersOf hands the wall id to
    // its constructor. So walls opened one after another never share a list or a selection.
    val viewModel: GroupWallInviteFriendsViewModel =
        koinViewModel(key = "group_wall_invite_friends_$groupWallId") { parametersOf(groupWallId) }
    val friends by viewModel.availableFriends.collectAsState()
    // Kept as a State object rather than unwrapped with by, so the same object can be handed to
    // the item content, which reads the current selection when each card composes.
    val selectedIds = viewModel.selectedIds.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isSending by viewModel.isSending.collectAsState()
    val invitesSent by viewModel.invitesSent.collectAsState()

    // Keyed on Unit, the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadFriends()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Invite Friends") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).padding(16.dp)) {
            when {
                // The spinner shows only while a load runs and no friends are known yet; once
                // friends are present, a reload keeps the list on screen.
                isLoading && friends.isEmpty() -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                // Reached when no load is running and the list is empty.
                friends.isEmpty() -> Text(
                    "All your friends are already members",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> {
                    val itemContent = GroupWallInviteFriendsItemContent(friends, viewModel, selectedIds)
                    // Lazy keys must be stable and unique, so each friend is keyed by its User id;
                    // the !! below throws if the key function gives null for an index.
                    val keyOf = GroupWallInviteFriendsKeyFunction({ (it as User).id }, friends)
                    // weight(1f) gives the list the height left over, so the status text and the
                    // button stay below it at the bottom of the column.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        contentPadding = PaddingValues(vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        items(
                            count = friends.size,
                            key = { keyOf(it)!! },
                            contentType = GroupWallInviteFriendsContentTypeFunction({ null }, friends),
                        ) { index -> itemContent(this, index) }
                    }
                }
            }
            // Shown while the view model's sent flag is true, just above the button.
            if (invitesSent) Text("Invites sent", color = MaterialTheme.colorScheme.primary)
            // Enabled only with at least one selected id and no send in flight, so a second tap
            // cannot start another send.
            Button(
                onClick = viewModel::sendInvites,
                enabled = selectedIds.value.isNotEmpty() && !isSending,
                modifier = Modifier.fillMaxWidth(),
            ) {
                if (isSending) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Send Invites")
            }
        }
    }
}
