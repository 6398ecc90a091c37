/*
 * Shows the message history of one group wall through a view model keyed by groupWallId, loaded
 * once on entry. One of three states is chosen in order: a spinner while loading with nothing to
 * show, an empty note, or the list. Each message is mapped with toUiState and drawn by
 * WallMessageCard.
 */
package org.ixverel.wall.ui.screens.groupwalls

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
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Every message posted to the group wall, newest first as the server orders them.
 */
@Composable
fun GroupWallHistoryScreen(
    groupWallId: Long,
    groupName: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The key and the parameter both use groupWallId, so each wall's history has its own view
    // model and one wall's messages never appear under another.
    val viewModel: GroupWallHistoryViewModel =
        koinViewModel(key = "group_wall_history_$groupWallId") { parametersOf(groupWallId) }
    val messages by viewModel.messages.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // The history is loaded once per entry into composition, not on recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadHistory()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("$groupName History") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.Center) {
            when {
                // The spinner shows only while the list is empty. A reload with messages already
                // present keeps them on screen instead.
                isLoading && messages.isEmpty() -> CircularProgressIndicator()
                // This note is also reached after a load that failed or returned nothing, since
                // only the list is checked.
                messages.isEmpty() -> Text("No messages yet", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Message ids are the keys. A long press does nothing on this screen.
                    items(messages, key = { it.id }) { message ->
                        WallMessageCard(message = message.toUiState(), onLongClick = {})
                    }
                }
            }
        }
    }
}
