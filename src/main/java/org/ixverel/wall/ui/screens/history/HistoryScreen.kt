/*
 * Shows the signed-in user's message history, with playback and deletion. The view model's
 * received and sent lists are collected as state, and loadHistory runs on entry. The tab index
 * picks which list the single lazy column renders. One AudioPlayer, created for the screen and
 * released when it leaves composition, serves every card. playingId ties that player to the card
 * whose button should show as playing.
 */
package org.ixverel.wall.ui.screens.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.ixverel.wall.media.AudioPlayer
import org.ixverel.wall.ui.components.WallMessageCard
import org.ixverel.wall.ui.model.toUiState
import org.koin.compose.viewmodel.koinViewModel

/**
 * Received and sent messages in two tabs, each card with its audio playable and a delete button.
 */
@Composable
fun HistoryScreen(
    modifier: Modifier = Modifier,
    viewModel: HistoryViewModel = koinViewModel(),
) {
    val receivedMessages by viewModel.receivedMessages.collectAsState()
    val sentMessages by viewModel.sentMessages.collectAsState()
    // Index 0 is Received and 1 is Sent. Plain remember keeps the choice across recompositions but
    // not after the screen is left.
    var selectedTab by remember { mutableIntStateOf(0) }
    // remember keeps one player for the screen's lifetime; created inline, a new player would
    // appear on every recomposition.
    val audioPlayer = remember { AudioPlayer() }
    // Only one message plays at a time; it is null while nothing plays.
    var playingId by remember { mutableStateOf<Long?>(null) }

    // Keyed on Unit, so it runs once per entry into composition.
    LaunchedEffect(Unit) {
        viewModel.loadHistory()
    }
    // Releases the shared player when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { audioPlayer.release() }
    }

    Scaffold(
        modifier = modifier,
        topBar = { TopAppBar(title = { Text("History") }) },
    ) { innerPadding ->
        Column(Modifier.fillMaxSize().padding(innerPadding)) {
            PrimaryTabRow(selectedTabIndex = selectedTab) {
                Tab(selected = selectedTab == 0, onClick = { selectedTab = 0 }, text = { Text("Received") })
                Tab(selected = selectedTab == 1, onClick = { selectedTab = 1 }, text = { Text("Sent") })
            }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The same column swaps its items when the tab changes. Keying by message id lets
                // rows keep their state as the lists update. Long press is given an empty handler,
                // so it does nothing on this screen.
                items(if (selectedTab == 0) receivedMessages else sentMessages, key = { it.id }) { message ->
                    WallMessageCard(
                        message = message.toUiState(),
                        onLongClick = {},
                        isAudioPlaying = playingId == message.id,
                        onAudioPlayPause = {
                            if (playingId == message.id) {
                                // Tapping the card that is playing pauses it and clears playingId,
                                // so no card shows as playing.
                                audioPlayer.pause()
                                playingId = null
                            } else {
                                // A message without a media URL ignores the tap. playingId is set
                                // only once the player reports ready, so the card shows as playing
                                // only after audio can play; an error or completion clears it.
                                message.mediaUrl?.let { url ->
                                    audioPlayer.play(
                                        url,
                                        onReady = { playingId = message.id },
                                        onError = { playingId = null },
                                        onComplete = { playingId = null },
                                    )
                                }
                            }
                        },
                    )
                    // The delete button is emitted in the same item after the card and passes the
                    // message id to the view model.
                    IconButton(onClick = { viewModel.deleteMessage(message.id) }) {
                        Icon(
                            Icons.Outlined.Delete,
                            contentDescription = "Delete message",
                            tint = MaterialTheme.colorScheme.error,
                        )
                    }
                }
            }
        }
    }
}
