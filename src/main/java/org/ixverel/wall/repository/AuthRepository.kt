/*
 * Signs a user up or in through the wall API, by registration, password login or SSO, and on
 * success stores the returned token and user id in two token stores. Each auth call returns a
 * Result that succeeds only when the response reports success and carries data. Thrown exceptions
 * become failures whose message comes from friendlyErrorMessage. Login state is read from both
 * stores, so every success path and logout write or clear both of them.
 */
package org.ixverel.wall.repository

import kotlinx.coroutines.flow.Flow
import org.ixverel.wall.api.WallApiClient
import org.ixverel.wall.di.WallDatabaseWrapper
import org.ixverel.wall.models.AuthResponse
import org.ixverel.wall.models.LoginRequest
import org.ixverel.wall.models.RegisterRequest
import org.ixverel.wall.models.SsoLoginRequest
import org.ixverel.wall.storage.TokenStorage
import org.ixverel.wall.storage.TokenStorage1
import org.koin.core.annotation.Single

@Single
class AuthRepository(
    private val api: WallApiClient,
    private val tokenStorage: TokenStorage,
    private val tokenStorage1: TokenStorage1,
    private val db: WallDatabaseWrapper
) {
    /**
     * This flow comes from tokenStorage1, while isLoggedIn() checks tokenStorage; the two agree
     * only because every path writes or clears both stores.
     */
    val isLoggedIn: Flow<Boolean> = tokenStorage1.isLoggedIn

    @Suppress("TooGenericExceptionCaught")
    suspend fun register(
        username: String,
        displayName: String,
        email: String,
        password: String
    ): Result<AuthResponse> {
        return try {
            val response = api.register(RegisterRequest(username, displayName, email, password))
            val auth = response.data
            // Both checks are needed: if the response reports success but has null data, this
            // returns a failure instead of throwing.
            if (response.success && auth != null) {
                // The token and user id go to both stores; skipping one would make the isLoggedIn
                // flow and isLoggedIn() disagree.
                tokenStorage.saveToken(auth.token)
                tokenStorage.saveCurrentUserId(auth.user.id)
                tokenStorage1.saveToken(auth.token)
                tokenStorage1.saveCurrentUserId(auth.user.id)
                Result.success(auth)
            } else {
                // The server's message is preferred; the fixed text is used only when it is null.
                Result.failure(Exception(response.message ?: "Registration failed"))
            }
        } catch (e: Exception) {
            // Any exception from the call, such as a network error, becomes a failed Result
            // instead of propagating.
            Result.failure(Exception(friendlyErrorMessage(e)))
        }
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun login(email: String, password: String): Result<AuthResponse> {
        return try {
            val response = api.login(LoginRequest(email, password))
            val auth = response.data
            if (response.success && auth != null) {
                tokenStorage.saveToken(auth.token)
                tokenStorage.saveCurrentUserId(auth.user.id)
                tokenStorage1.saveToken(auth.token)
                tokenStorage1.saveCurrentUserId(auth.user.id)
                Result.success(auth)
            } else {
                Result.failure(Exception(response.message ?: "Invalid email or password"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(friendlyErrorMessage(e)))
        }
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun ssoLogin(
        provider: String,
        providerToken: String,
        email: String,
        displayName: String
    ): Result<AuthResponse> {
        return try {
            val response = api.ssoLogin(SsoLoginRequest(provider, providerToken, email, displayName))
            val auth = response.data
            if (response.success && auth != null) {
                tokenStorage.saveToken(auth.token)
                tokenStorage.saveCurrentUserId(auth.user.id)
                tokenStorage1.saveToken(auth.token)
                tokenStorage1.saveCurrentUserId(auth.user.id)
                Result.success(auth)
            } else {
                Result.failure(Exception(response.message ?: "SSO login failed"))
            }
        } catch (e: Exception) {
            Result.failure(Exception(friendlyErrorMessage(e)))
        }
    }

    fun isLoggedIn(): Boolean = tokenStorage.getToken() != null

    suspend fun logout() {
        // This must run before clearCurrentUser, because the id is read from tokenStorage; with no
        // stored id the message cleanup is skipped.
        tokenStorage.getCurrentUserId()?.let { db.instance.messagesQueries.clearWallMessage(it) }
        tokenStorage.clearToken()
        tokenStorage.clearCurrentUser()
        tokenStorage1.logout()
    }

    private fun friendlyErrorMessage(e: Exception): String {
        // An exception without a message maps to the generic text.
        val msg = e.message ?: return "An unexpected error occurred"
        return when {
            // The substrings are matched ignoring case, so "Connection REFUSED" gets the
            // connection hint; any other message passes through unchanged.
            msg.contains("refused", ignoreCase = true)
                    || msg.contains("unreachable", ignoreCase = true)
                    || msg.contains("timed out", ignoreCase = true)
                    || msg.contains("Unable to resolve host", ignoreCase = true) ->
                "Unable to connect to server. Please check your connection."
            else -> msg
        }
    }
}
