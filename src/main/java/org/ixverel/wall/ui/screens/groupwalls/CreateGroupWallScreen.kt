/*
 * Collects a group wall's name and optional description and asks CreateGroupWallViewModel to
 * create the wall. Results arrive on the createdGroupWall flow, which this screen collects for as
 * long as it is composed and turns into onSuccess with the new wall's id, its name and true. The
 * Create button trims both fields, sends a blank description as null, and stays disabled while the
 * name is blank or a create is running.
 */
package org.ixverel.wall.ui.screens.groupwalls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
 * A name and an optional description; the created wall opens with the creator as its owner.
 */
@Composable
fun CreateGroupWallScreen(
    onBack: () -> Unit,
    onSuccess: (Long, String, Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unlike the per-wall screens, this view model is requested with the default key and no
    // parameters.
    val viewModel: CreateGroupWallViewModel = koinViewModel()
    val isCreating by viewModel.isCreating.collectAsState()
    val error by viewModel.error.collectAsState()
    // The field values stay local until Create is pressed.
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }

    // createdGroupWall does not replay, so it is collected from the start, before any create.
    LaunchedEffect(Unit) {
        // collect suspends for the life of the effect, so every wall emitted calls onSuccess.
        // Leaving composition cancels the collection.
        viewModel.createdGroupWall.collect { onSuccess(it.id, it.name, true) }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("Create Group") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text("Group name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                label = { Text("Description (optional)") },
                modifier = Modifier.fillMaxWidth(),
            )
            // Any error from the last create attempt shows above the button.
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = { viewModel.createGroupWall(name.trim(), description.trim().ifBlank { null }) },
                enabled = name.isNotBlank() && !isCreating,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // A spinner replaces the label while the create runs.
                if (isCreating) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text("Create")
            }
        }
    }
}
