/*
 * Shows the signed-in user's own wall and routes its actions to HomeViewModel. Flows for the
 * message, the loading and refreshing states and the public flag are collected as state. Local
 * state drives the settings sheet, the emoji picker, the card's expanded view and audio playback.
 * Each later push refresh signal becomes a refreshWallMessages call, and pull-to-refresh calls
 * pullRefresh. Compose, feeds and reply only call back to the caller.
 */
package org.ixverel.wall.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.drop
import org.ixverel.wall.PushRefreshSignal
import org.ixverel.wall.media.AudioPlayer
import org.ixverel.wall.ui.components.EmojiPicker
import org.ixverel.wall.ui.components.WallMessageCard
import org.ixverel.wall.ui.model.toUiState
import org.koin.compose.viewmodel.koinViewModel

/**
 * The signed-in user's own wall: the current message with reactions, reply and clear, pull to
 * refresh, and a sheet for the wall's public flag. The view model loads on creation; a push
 * refresh signal reloads it.
 */
@Composable
fun HomeScreen(
    onNavigateToCompose: () -> Unit,
    onNavigateToFeeds: () -> Unit,
    onReplyWithPrefills: (Long, String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = koinViewModel(),
) {
    val wallMessage by viewModel.wallMessage.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    val isWallPublic by viewModel.isWallPublic.collectAsState()
    // Opens the wall settings sheet at the end of the screen; the sheet's dismiss sets it back to
    // false.
    var showSettings by remember { mutableStateOf(false) }
    // Toggled by a long press on the card and cleared after an emoji is chosen.
    var showEmojiPicker by remember { mutableStateOf(false) }
    // Toggled by a tap on the card and passed back to it as isExpanded.
    var isExpanded by remember { mutableStateOf(false) }
    // Set true only when the player reports ready; pause, error and completion set it false.
    var isAudioPlaying by remember { mutableStateOf(false) }
    // One player for the screen, released when the screen leaves composition.
    val audioPlayer = remember { AudioPlayer() }
    // Videos open through the platform's URI handler instead of playing inside the card.
    val uriHandler = LocalUriHandler.current

    DisposableEffect(Unit) {
        onDispose { audioPlayer.release() }
    }
    // drop(1) skips the value current on entry; only later signals refresh.
    LaunchedEffect(Unit) {
        // The collection lives as long as this LaunchedEffect, so it stops when the screen leaves
        // composition.
        PushRefreshSignal.refreshCount.drop(1).collect { viewModel.refreshWallMessages() }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsHomeScreenKt.myWallTitle,
                actions = {
                    IconButton(onClick = { showSettings = true }, content = ComposableSingletonsHomeScreenKt.wallSettingsIcon)
                    IconButton(onClick = onNavigateToFeeds, content = ComposableSingletonsHomeScreenKt.feedsIcon)
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onNavigateToCompose, content = ComposableSingletonsHomeScreenKt.sendMessageIcon)
        },
    ) { innerPadding ->
        PullToRefreshBox(
            isRefreshing = isRefreshing,
            onRefresh = viewModel::pullRefresh,
            modifier = Modifier.fillMaxSize().padding(innerPadding),
        ) {
            // verticalScroll makes the column a nested-scroll source, which PullToRefreshBox needs
            // in order to see the pull even when the content is short. Only isRefreshing drives
            // the pull indicator here, not isLoading.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // wallMessage is a delegated property, so it cannot be smart-cast. This local copy
                // lets the non-null branch below use message directly.
                val message = wallMessage
                // A cached message shows while a load runs; the spinner only stands in for none.
                when {
                    message != null -> {
                        WallMessageCard(
                            message = message.toUiState(),
                            onLongClick = { showEmojiPicker = !showEmojiPicker },
                            isAudioPlaying = isAudioPlaying,
                            onAudioPlayPause = {
                                if (isAudioPlaying) {
                                    // Pausing sets the flag at once, without waiting for a player
                                    // callback.
                                    audioPlayer.pause()
                                    isAudioPlaying = false
                                } else message.mediaUrl?.let { url ->
                                    audioPlayer.play(
                                        url,
                                        onReady = { isAudioPlaying = true },
                                        onError = { isAudioPlaying = false },
                                        onComplete = { isAudioPlaying = false },
                                    )
                                }
                            },
                            onVideoPlay = { message.mediaUrl?.let(uriHandler::openUri) },
                            isExpanded = isExpanded,
                            onTap = { isExpanded = !isExpanded },
                        )
                        // Choosing the current reaction again removes it.
                        EmojiPicker(
                            visible = showEmojiPicker,
                            currentReaction = message.reaction,
                            onEmojiSelected = { emoji ->
                                if (message.reaction == emoji) viewModel.removeReaction(message.id)
                                else viewModel.reactToMessage(message.id, emoji)
                                showEmojiPicker = false
                            },
                        )
                        Spacer(Modifier.height(16.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Reply passes the sender's id and display name to the caller, so the
                            // compose flow can start with them filled in.
                            TextButton(
                                onClick = { onReplyWithPrefills(message.senderId, message.senderDisplayName) },
                                content = ComposableSingletonsHomeScreenKt.replyButtonContent,
                            )
                            // Clear goes straight to the view model, with no confirmation step.
                            IconButton(onClick = viewModel::clearWall, content = ComposableSingletonsHomeScreenKt.clearWallIcon)
                        }
                    }
                    isLoading -> CircularProgressIndicator()
                    else -> {
                        // Empty state: there is no message and no load is running.
                        Text(
                            text = "Your wall is empty",
                            color = MaterialTheme.colorScheme.primary,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.headlineMedium,
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = "Messages your friends send will show up here.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        }
    }

    // The sheet is composed only while showSettings is true. Its toggle calls setWallPublic
    // directly, and the new value flows back in through isWallPublic.
    if (showSettings) {
        WallSettingsSheet(
            isWallPublic = isWallPublic,
            onToggle = viewModel::setWallPublic,
            onDismiss = { showSettings = false },
        )
    }
}
