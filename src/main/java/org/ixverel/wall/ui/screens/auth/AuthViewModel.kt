package org.ixverel.wall.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.AuthResponse
import org.ixverel.wall.repository.AuthRepository
import org.koin.core.annotation.KoinViewModel

/**
 * Backs both the Login and Register screens; the repository stores the session and words the
 * failure messages.
 */
@KoinViewModel
class AuthViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * A SharedFlow without replay, so a screen shown after a later logout is not sent on by an
     * old success.
     */
    private val _authSuccess = MutableSharedFlow<Unit>()
    val authSuccess: SharedFlow<Unit> = _authSuccess

    fun register(username: String, displayName: String, email: String, password: String) =
        submit { authRepository.register(username, displayName, email, password) }

    fun login(email: String, password: String) = submit { authRepository.login(email, password) }

    private fun submit(request: suspend () -> Result<AuthResponse>) {
        viewModelScope.launch {
            // Clearing the old error first means a retry shows no stale message while it loads.
            _isLoading.value = true
            _error.value = null
            // With no replay, emit returns at once and the success is lost if no screen is
            // collecting; with a collector it waits until the value is taken.
            request()
                .onSuccess { _authSuccess.emit(Unit) }
                .onFailure { _error.value = it.message }
            // Reset on both outcomes, after the success is emitted or the error is set.
            _isLoading.value = false
        }
    }
}
