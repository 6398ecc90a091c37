/*
 * Shows the signed-in user's name, handle and email from ProfileViewModel, together with a Log out
 * button. The profile is requested once on entry. Until user is non-null, only the button is
 * drawn. Logging out tells the view model first and then hands navigation to the caller.
 */
package org.ixverel.wall.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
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
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ProfileScreen(
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ProfileViewModel = koinViewModel(),
) {
    // Null until loadProfile delivers a user, so the details column starts empty.
    val user by viewModel.user.collectAsState()

    // The Unit key runs loadProfile once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadProfile()
    }

    Scaffold(
        modifier = modifier,
        topBar = { TopAppBar(title = { Text("Profile") }) },
    ) { innerPadding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            user?.let {
                Text(it.displayName, style = MaterialTheme.typography.headlineMedium)
                Text("@${it.username}", style = MaterialTheme.typography.bodyLarge)
                Text(it.email, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The view model's logout is called before onLogout, so the session is told to end
            // before the caller navigates away; AuthTest checks that isLoggedIn is false once the
            // sign-in screen returns.
            Button(onClick = { viewModel.logout(); onLogout() }) { Text("Log out") }
        }
    }
}
