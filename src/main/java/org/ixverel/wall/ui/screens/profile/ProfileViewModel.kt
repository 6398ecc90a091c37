/*
 * Exposes the current user's profile to the profile screen and starts logout, launching each
 * repository call in viewModelScope so it is cancelled when the view model is cleared.
 */
package org.ixverel.wall.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.ixverel.wall.models.User
import org.ixverel.wall.repository.AuthRepository
import org.ixverel.wall.repository.UserRepository
import org.koin.core.annotation.KoinViewModel

@KoinViewModel
class ProfileViewModel(
    private val userRepository: UserRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user

    fun loadProfile() {
        viewModelScope.launch {
            // Only success writes user, so a failure leaves the previous value, which is null
            // before any load succeeds.
            userRepository.getMe()
                .onSuccess { _user.value = it }
        }
    }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
        }
    }
}
