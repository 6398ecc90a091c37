/*
 * Sign-in form that keeps email and password in local Compose state and passes them to
 * AuthViewModel.login on submit. Loading and error come from the view model's StateFlows, and a
 * success is turned into navigation by collecting authSuccess.
 */
package org.ixverel.wall.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AuthViewModel = koinViewModel(),
) {
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    // Plain remember, so the typed values last only while this composable stays in composition.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }

    // Collects for as long as the screen is composed. Since authSuccess has no replay, a success
    // emitted while nothing collects is dropped, not delivered later.
    LaunchedEffect(Unit) {
        viewModel.authSuccess.collect { onLoginSuccess() }
    }

    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Wall", style = MaterialTheme.typography.displaySmall)
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
        )
        // A null error shows nothing, and submit in AuthViewModel clears it as each new request
        // starts.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The spinner replaces the button, so no second sign-in can be sent while one is running.
        if (isLoading) {
            CircularProgressIndicator()
        } else {
            // Fields go as typed, blank ones included; any rejection comes back through error.
            Button(onClick = { viewModel.login(email, password) }, modifier = Modifier.fillMaxWidth()) {
                Text("Sign in")
            }
        }
        // Only navigates; the typed fields are not carried to the register screen.
        TextButton(onClick = onNavigateToRegister) { Text("No account? Register") }
    }
}
