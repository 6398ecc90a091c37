/*
 * Keeps an auth token and user id in a Preferences DataStore and exposes them as flows and as
 * synchronous reads. An eagerly started StateFlow mirrors the store, so the Sync getters can read
 * the latest snapshot without suspending. Writes go straight to the store and reach the snapshot
 * only through its data flow.
 */
package org.ixverel.wall.storage

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class TokenStorage1(
    private val dataStore: DataStore<Preferences>,
    scope: CoroutineScope
) {
    companion object {
        val TOKEN = stringPreferencesKey("token")
        val USERID = longPreferencesKey("userid")
    }

    /**
     * Eagerly starts collecting at construction and keeps going while scope lives. The
     * emptyPreferences seed means every snapshot reader sees null until the first disk load
     * arrives.
     */
    private val _state: StateFlow<Preferences> = dataStore.data.stateIn(
        scope,
        SharingStarted.Eagerly,
        emptyPreferences()
    )

    /**
     * A stored empty string still counts as logged in; only an absent key means logged out. Read
     * from the store itself, not the snapshot, so the first value is what is on disk.
     */
    val isLoggedIn: Flow<Boolean> = dataStore.data.map { preferences -> preferences[TOKEN] != null }
    /**
     * Built on the snapshot, so a collector may first get null from the seed even when a token is
     * stored.
     */
    val token: Flow<String?> = _state.map { preferences -> preferences[TOKEN] }

    val currentUserId: Flow<Long?> = _state.map { preferences -> preferences[USERID] }

    /**
     * Reads without suspending and can briefly lag a save that just returned, until the collector
     * picks up the new emission.
     */
    val tokenSync: String?
        get() = _state.value[TOKEN]
    val currentUserIdSync: Long?
        get() = _state.value[USERID]

    suspend fun saveToken(token: String) {
        dataStore.edit { preferences -> preferences[TOKEN] = token }
    }

    suspend fun saveCurrentUserId(userId: Long) {
        dataStore.edit { preferences -> preferences[USERID] = userId }
    }

    /**
     * Removes both keys in one edit, so observers see them cleared together.
     */
    suspend fun logout() {
        dataStore.edit { preferences ->
            preferences.remove(TOKEN)
            preferences.remove(USERID)
        }
    }
}
