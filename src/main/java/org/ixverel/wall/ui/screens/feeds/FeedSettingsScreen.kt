/*
 * Edits one feed subscription. It asks FeedsViewModel to load feeds, picks the subscription with
 * this feedId from its list, and seeds local editable state from it. Nothing is sent until Save,
 * which passes the edited values to updateSettings; Unsubscribe calls unsubscribe and leaves the
 * screen straight away.
 */
package org.ixverel.wall.ui.screens.feeds

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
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
import org.ixverel.wall.ui.screens.friends.FeedsViewModel
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stored and sent in lower case, with only the chip label capitalized. A stored frequency outside
 * this list selects no chip but is kept until one is tapped.
 */
private val frequencies = listOf("daily", "weekly")
/**
 * This order fixes the saved order, and matching is exact, so a stored token that is none of these
 * strings selects no chip and is dropped on save.
 */
private val weekDays = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

/**
 * Edits one subscription, starting from the values the server holds; days of week are kept as a
 * comma list of day abbreviations such as "Mon,Thu".
 */
@Composable
fun FeedSettingsScreen(
    feedId: Long,
    feedName: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedsViewModel = koinViewModel(),
) {
    val subscriptions by viewModel.subscriptions.collectAsState()
    // Null while no subscription with this feedId is in the list, and the body below the top bar
    // is then empty.
    val subscription = subscriptions.find { it.feedId == feedId }

    // With a Unit key the load runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadFeeds()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(feedName) },
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsFeedSettingsScreenKt.backIcon)
                },
            )
        },
    ) { innerPadding ->
        if (subscription == null) return@Scaffold
        // Keyed on subscription, so a loaded value that differs from the current one resets every
        // edit to the server's values, while an equal data-class copy keeps them.
        var frequency by remember(subscription) { mutableStateOf(subscription.frequency) }
        var preferredTime by remember(subscription) { mutableStateOf(subscription.preferredTime) }
        // Split on commas with blanks dropped, so an empty string gives an empty set rather than a
        // set holding one empty string. Tokens are not trimmed, so " Tue" matches no chip.
        var days by remember(subscription) {
            mutableStateOf(subscription.daysOfWeek.split(",").filter { it.isNotBlank() }.toSet())
        }
        var enabled by remember(subscription) { mutableStateOf(subscription.enabled) }

        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("Frequency", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                frequencies.forEach { option ->
                    FilterChip(
                        selected = frequency == option,
                        onClick = { frequency = option },
                        label = { Text(option.replaceFirstChar { it.uppercase() }) },
                    )
                }
            }
            // Free text, sent as typed; the HH:mm format is not checked here.
            OutlinedTextField(
                value = preferredTime,
                onValueChange = { preferredTime = it },
                label = { Text("Preferred time (HH:mm)") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Text("Days of week", style = MaterialTheme.typography.titleMedium)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                weekDays.forEach { day ->
                    FilterChip(
                        selected = day in days,
                        onClick = { days = if (day in days) days - day else days + day },
                        label = { Text(day) },
                    )
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Enabled", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                Switch(checked = enabled, onCheckedChange = { enabled = it })
            }
            // Days are written in weekDays order, so a selection of Sun and Mon saves as
            // "Mon,Sun". Save does not leave the screen.
            Button(
                onClick = {
                    viewModel.updateSettings(feedId, frequency, enabled, preferredTime, weekDays.filter { it in days }.joinToString(","))
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsFeedSettingsScreenKt.saveSettingsLabel,
            )
            // onBack follows directly after the unsubscribe call returns, and this screen shows no
            // outcome of it.
            OutlinedButton(
                onClick = { viewModel.unsubscribe(feedId); onBack() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                content = ComposableSingletonsFeedSettingsScreenKt.unsubscribeLabel,
            )
        }
    }
}
