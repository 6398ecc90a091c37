/*
 * Shows a single group wall: a top bar with rename, history and members actions, a send button,
 * and the wall's current message, a loading spinner or an empty notice. Message, loading flag and
 * widget name come from a per-wall GroupWallDetailViewModel as observed state. Reactions, clearing
 * and renaming go back through that view model, while navigation is left to the caller's
 * callbacks. Emoji picker visibility and the rename dialog's state are local Compose state held by
 * this screen.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Group
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.ui.components.EmojiPicker
import org.ixverel.wall.ui.components.WallMessageCard
import org.ixverel.wall.ui.model.WallMessageUiState
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Copies each field of a GroupWallMessage by name into a WallMessageUiState, so the shared
 * WallMessageCard can render a group message.
 */
internal fun GroupWallMessage.toUiState() =
    WallMessageUiState(
        id = id,
        content = content,
        backgroundColor = backgroundColor,
        fontColor = fontColor,
        backgroundImageUrl = backgroundImageUrl,
        senderDisplayName = senderDisplayName,
        senderProfileImageUrl = senderProfileImageUrl,
        createdAt = createdAt,
        reaction = reaction,
    )

/**
 * The view model is requested with a key built from groupWallId, so each wall id gets its own
 * instance with that id passed as its parameter.
 */
@Composable
fun GroupWallDetailScreen(
    groupWallId: Long,
    groupName: String,
    isOwner: Boolean,
    onBack: () -> Unit,
    onSendMessage: () -> Unit,
    onHistory: () -> Unit,
    onMembers: () -> Unit,
    viewModel: GroupWallDetailViewModel = koinViewModel(key = "group_wall_detail_$groupWallId") { parametersOf(groupWallId) },
    modifier: Modifier = Modifier,
) {
    // Each collected flow triggers recomposition when the view model emits a new value.
    val wallMessage by viewModel.wallMessage.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val widgetName by viewModel.widgetName.collectAsState()
    // A widget name, once set, takes precedence over the group name; for example, widgetName null
    // and groupName "Team" gives the title "Team".
    val displayTitle = widgetName ?: groupName
    var showEmojiPicker by remember { mutableStateOf(false) }
    // Both rename fields are plain remembered state; newName is reset to the current title each
    // time the Edit action opens the dialog.
    var showRenameDialog by remember { mutableStateOf(false) }
    var newName by remember { mutableStateOf("") }

    // Keyed on Unit, so the load runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        viewModel.loadWallMessage()
    }

    // The tappable Box inside the content uses a null indication with a remembered interaction
    // source, so a tap anywhere outside the card only closes the emoji picker, without a ripple.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(displayTitle) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { newName = widgetName ?: groupName; showRenameDialog = true }) {
                        Icon(Icons.Outlined.Edit, contentDescription = "Rename")
                    }
                    IconButton(onClick = onHistory) {
                        Icon(Icons.Outlined.History, contentDescription = "History")
                    }
                    IconButton(onClick = onMembers) {
                        Icon(Icons.Outlined.Group, contentDescription = "Members")
                    }
                },
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onSendMessage,
                containerColor = MaterialTheme.colorScheme.primary,
            ) {
                // The button only invokes onSendMessage; composing the message happens wherever
                // the caller navigates.
                Icon(Icons.Outlined.Send, contentDescription = "Send group message")
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(24.dp)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {
                    showEmojiPicker = false
                }),
            contentAlignment = Alignment.Center,
        ) {
            // Loading is checked first, so the spinner replaces an already loaded message while a
            // reload is in progress. With no message and not loading, the empty notice is shown.
            when {
                isLoading -> CircularProgressIndicator()

                wallMessage != null -> Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // This branch is only reached when wallMessage was non-null in the same
                    // composition pass; the UI state is rebuilt on every recomposition.
                    val uiState = wallMessage!!.toUiState()
                    WallMessageCard(
                        message = uiState,
                        onLongClick = { showEmojiPicker = !showEmojiPicker },
                    )
                    // A long press on the card toggles this picker. currentReaction lets the
                    // picker reflect the reaction already set.
                    EmojiPicker(
                        visible = showEmojiPicker,
                        currentReaction = uiState.reaction,
                        onEmojiSelected = { emoji ->
                            val msg = wallMessage!!
                            if (msg.reaction == emoji) {
                                // Choosing the emoji that is already the reaction removes it. For
                                // example, reaction "👍" plus picking "👍" calls removeReaction,
                                // while picking "❤" calls reactToMessage and replaces it.
                                // wallMessage is read at tap time, not from the captured uiState.
                                viewModel.removeReaction(msg.id)
                            } else {
                                viewModel.reactToMessage(msg.id, emoji)
                            }
                            showEmojiPicker = false
                        },
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // The clear action is only composed for the owner. Tapping it calls clearWall
                    // directly, with no confirmation step in this screen.
                    if (isOwner) {
                        IconButton(onClick = { viewModel.clearWall() }) {
                            Icon(
                                imageVector = Icons.Outlined.DeleteForever,
                                contentDescription = "Clear wall",
                                modifier = Modifier.size(32.dp),
                                tint = MaterialTheme.colorScheme.error
                            )
                        }
                    }
                }

                else -> Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Shown only when loading has finished and the view model holds no message.
                    Text(
                        text = "Group wall is empty",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.headlineMedium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = "Send a message to the group!",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
            }
        }
    }

    // Composed after the Scaffold so it appears as an overlay. It stays open until it is saved or
    // dismissed.
    if (showRenameDialog) {
        AlertDialog(
            onDismissRequest = { showRenameDialog = false },
            title = { Text("Rename Widget") },
            text = {
                OutlinedTextField(
                    value = newName,
                    onValueChange = { newName = it },
                    label = { Text("Widget name") },
                    placeholder = { Text("Enter a name") },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (newName.isNotBlank()) {
                            // Blank or whitespace-only input leaves the dialog open and sends
                            // nothing. Otherwise the name is trimmed, so "  Home  " is saved as
                            // "Home" and the dialog closes.
                            viewModel.updateWidgetName(newName.trim())
                            showRenameDialog = false
                        }
                    },
                ) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { showRenameDialog = false }) { Text("Cancel") }
            },
        )
    }
}
