/*
 * Shows the friends loaded by SendMessageViewModel and keeps the ticked friend ids in local
 * Compose state, separate from the view model. The top bar's Next action turns those ids back into
 * (id, displayName) pairs taken from the current friend list. Loading is started once when the
 * screen first composes. The body then shows a spinner, the empty prompt or the list, depending on
 * isLoading and whether friends is empty.
 */
package org.ixverel.wall.ui.screens.message

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel

/**
 * Recipient picker: friends are ticked in a list and Next hands the chosen (id, display name) pairs
 * on. With no friends, the only way on is to add some.
 */
@Composable
fun SendMessageScreen(
    onBack: () -> Unit,
    onNext: (List<Pair<Long, String>>) -> Unit,
    onNavigateToAddFriend: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: SendMessageViewModel = koinViewModel(),
) {
    val friends by viewModel.friends.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Held with remember, not rememberSaveable, so the selection survives recomposition but is
    // lost if the activity is recreated.
    var selectedIds by remember { mutableStateOf(setOf<Long>()) }

    // The Unit key makes loadFriends run once when the screen enters composition, not again on
    // each recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadFriends()
    }

    // Next keeps only friends whose id is in selectedIds, in list order. For example, ticked {7,
    // 3} with friends [3, 5, 7] gives [(3, name), (7, name)]. An id whose friend has left the list
    // is silently dropped.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Send To") },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsSendMessageScreenKt.backIcon)
                },
                actions = {
                    IconButton(
                        onClick = { onNext(friends.filter { it.id in selectedIds }.map { it.id to it.displayName }) },
                        enabled = selectedIds.isNotEmpty(),
                        content = ComposableSingletonsSendMessageScreenKt.nextIcon,
                    )
                },
            )
        },
    ) { innerPadding ->
        when {
            // The spinner replaces the content only while nothing is loaded yet, so a reload with
            // friends already present keeps the list on screen.
            isLoading && friends.isEmpty() -> Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }

            // Reached when loading has finished and the list is still empty, or when it is empty
            // and not loading.
            friends.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(innerPadding).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("No friends yet")
                Button(onClick = onNavigateToAddFriend, content = ComposableSingletonsSendMessageScreenKt.addFriendsButtonContent)
            }

            else -> LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                // Keying rows by id keeps each row tied to its friend when the list changes;
                // Compose's lazy list throws if two friends share an id.
                items(friends, key = { it.id }) { friend ->
                    val toggle = { selectedIds = if (friend.id in selectedIds) selectedIds - friend.id else selectedIds + friend.id }
                    // The row click and the checkbox share toggle, which ignores the checkbox's
                    // new value and just flips membership, so both controls stay in step.
                    ListItem(
                        headlineContent = { Text(friend.displayName) },
                        supportingContent = { Text("@${friend.username}") },
                        trailingContent = { Checkbox(checked = friend.id in selectedIds, onCheckedChange = { toggle() }) },
                        modifier = Modifier.clickable(onClick = toggle),
                    )
                }
            }
        }
    }
}
