/*
 * Shows one friend's wall by collecting the messages, loading flag and error text from a view
 * model kept separately for each user ID, and asking it to load when the user ID changes. The
 * three states are shown one at a time in a fixed order: the spinner first, then the error text,
 * then the message list. So a spinner hides both any error and any messages already loaded.
 */
package org.ixverel.wall.ui.screens.friends

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import org.ixverel.wall.ui.components.WallMessageCard
import org.ixverel.wall.ui.model.toUiState
import org.koin.compose.viewmodel.koinViewModel

/**
 * Back navigation arrow icon for the friend wall history top bar.
 */
@Composable
internal fun backIcon() {
    // "Back" is the content description that accessibility services read for the arrow.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

/**
 * The messages on a friend's wall, or the server's refusal when the friend has not granted access.
 */
@Composable
fun FriendWallHistoryScreen(
    userId: Long,
    displayName: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FriendWallHistoryViewModel = koinViewModel(key = "friend_wall_history_$userId"),
) {
    // Each collectAsState read makes the screen recompose whenever the matching view model flow
    // emits a new value.
    val messages by viewModel.messages.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    // The effect is keyed on userId, so it calls load again and cancels the previous run only when
    // a different user is shown. Plain recompositions do not trigger a reload.
    LaunchedEffect(userId) {
        viewModel.load(userId)
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(displayName) },
                navigationIcon = { IconButton(onClick = onBack) { backIcon() } },
            )
        },
    ) { innerPadding ->
        Box(Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
            // Branch order matters: while isLoading is true the spinner wins even if error is set,
            // and messages are listed only when there is no error.
            when {
                isLoading -> CircularProgressIndicator()
                // The !! is needed because a delegated property cannot be smart-cast after the
                // null check in the branch condition.
                error != null -> Text(error!!, color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Keying by message ID keeps each card tied to its message across updates, and
                    // LazyColumn throws if two items share a key. The long-click handler does
                    // nothing on this read-only view.
                    items(messages, key = { it.id }) { message ->
                        WallMessageCard(message = message.toUiState(), onLongClick = {})
                    }
                }
            }
        }
    }
}
