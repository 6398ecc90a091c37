/*
 * Lets the user find other users and send them friend requests, all through the FriendsViewModel
 * flows. Suggestions load once on entry. Each keystroke stores the query locally and also passes
 * it to searchUsers. The list shows suggestions while the query is blank and search results
 * otherwise, and each row's trailing slot shows the request or friendship state.
 */
package org.ixverel.wall.ui.screens.friends

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel

/**
 * Finds users by search, or lists suggestions while the search field is empty, and sends friend
 * requests; a user already asked or befriended shows that instead of the Add button.
 */
@Composable
fun AddFriendScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FriendsViewModel = koinViewModel(),
) {
    val searchResults by viewModel.searchResults.collectAsState()
    val suggestedUsers by viewModel.suggestedUsers.collectAsState()
    // An id is added here only after a request succeeds, so the Request sent label appears without
    // reloading either list.
    val sentRequestIds by viewModel.sentRequestIds.collectAsState()
    val error by viewModel.error.collectAsState()
    // The query lives in this composable. The view model only receives it through searchUsers.
    var query by remember { mutableStateOf("") }

    // Suggestions are fetched once per entry into composition.
    LaunchedEffect(Unit) {
        viewModel.loadSuggestions()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Add Friend") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp)) {
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it; viewModel.searchUsers(it) },
                    label = { Text("Search users") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // An error from searching or from sending a request shows as a row under the field.
            // searchUsers clears it on every keystroke.
            error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
            // A query of only spaces counts as blank, so suggestions still show. This matches
            // searchUsers, which clears the results for a blank query.
            if (query.isBlank()) {
                item {
                    Text(
                        "Suggestions",
                        modifier = Modifier.padding(vertical = 8.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
            }
            // Suggestions and results come from different flows, so switching between them swaps
            // the whole list. User ids are the keys.
            items(if (query.isBlank()) suggestedUsers else searchResults, key = { it.id }) { user ->
                UserRow(user) {
                    // The first matching branch wins. A user asked from this screen shows Request
                    // sent even if friendshipStatus has not changed, and only a user in none of
                    // these states gets the Add button.
                    when {
                        user.id in sentRequestIds -> Text("Request sent")
                        user.friendshipStatus == "friends" -> Text("Friends")
                        user.friendshipStatus == "pending" -> Text("Pending")
                        else -> Button(onClick = { viewModel.sendFriendRequest(user.id) }) { Text("Add") }
                    }
                }
            }
        }
    }
}
