/*
 * Persists the session token, the current user id, the onboarding flag and the cached content of
 * the user's own wall and of each group wall as key-value pairs in the private SharedPreferences
 * file "wall_prefs". Every accessor goes through the nullable prefs with safe calls, so a null
 * prefs makes writes do nothing and reads return null or a default. Group-wall entries share one
 * naming scheme, "group_<id>_<field>", and the list of known group ids is kept as one comma-joined
 * string. A preferences DataStore factory sits alongside it, writing a separate file.
 */
package org.ixverel.wall.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import okio.Path.Companion.toPath
import org.ixverel.wall.di.ContextWrapper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TokenStorage : KoinComponent {
    
    private val app: Context by inject()
    
    /**
     * Reading app here resolves the lazily injected Context during construction, so Koin must
     * already provide a Context before a TokenStorage is created.
     */
    private val prefs: SharedPreferences? = app.getSharedPreferences("wall_prefs", Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        // The androidx edit extension applies changes asynchronously by default, so a read right
        // after a save in another process may not see it yet.
        prefs?.edit {
            putString("auth_token", token)
        }
    }

    fun getToken(): String? {
        return prefs?.getString("auth_token", null)
    }
    
    fun clearToken() {
        prefs?.edit {
            remove("auth_token")
        }
    }

    fun saveCurrentUserId(userId: Long) {
        prefs?.edit {
            putLong("current_user_id", userId)
        }
    }

    fun getCurrentUserId(): Long? {
        if (prefs == null) return null
        // The contains check separates a missing id (null) from a stored one, so the -1 fallback
        // is not what an unset id returns.
        if (!prefs.contains("current_user_id")) return null
        return prefs.getLong("current_user_id", -1L)
    }

    fun clearCurrentUser() {
        prefs?.edit {
            remove("current_user_id")
        }
    }

    /**
     * All five fields are written in one editor, so readers see them change together once applied.
     * Passing null for backgroundImageUrl removes that key, and its getter then returns null.
     */
    fun saveLatestWallMessage(sender: String, content: String, backgroundColor: String, fontColor: String, backgroundImageUrl: String?) {
        prefs?.edit {
            putString("wall_sender", sender)
            putString("wall_content", content)
            putString("wall_bg_color", backgroundColor)
            putString("wall_font_color", fontColor)
            putString("wall_bg_image_url", backgroundImageUrl)
        }
    }

    fun getLatestWallSender(): String? = prefs?.getString("wall_sender", null)
    fun getLatestWallContent(): String? = prefs?.getString("wall_content", null)
    fun getLatestWallBackgroundColor(): String? = prefs?.getString("wall_bg_color", null)
    fun getLatestWallFontColor(): String? = prefs?.getString("wall_font_color", null)
    fun getLatestWallBackgroundImageUrl(): String? = prefs?.getString("wall_bg_image_url", null)

    fun hasSeenOnboarding(): Boolean {
        return prefs?.getBoolean("onboarding_seen", false) ?: false
    }

    fun setOnboardingSeen() {
        prefs?.edit {
            putBoolean("onboarding_seen", true)
        }
    }

    /**
     * Same fields as the user's own wall, prefixed per group: for groupWallId 42 the sender is
     * stored under "group_42_sender".
     */
    fun saveGroupWallMessage(groupWallId: Long, sender: String, content: String, backgroundColor: String, fontColor: String, backgroundImageUrl: String?) {
        prefs?.edit {
            putString("group_${groupWallId}_sender", sender)
            putString("group_${groupWallId}_content", content)
            putString("group_${groupWallId}_bg_color", backgroundColor)
            putString("group_${groupWallId}_font_color", fontColor)
            putString("group_${groupWallId}_bg_image_url", backgroundImageUrl)
        }
    }

    fun getGroupWallSender(groupWallId: Long): String? = prefs?.getString("group_${groupWallId}_sender", null)
    fun getGroupWallContent(groupWallId: Long): String? = prefs?.getString("group_${groupWallId}_content", null)
    fun getGroupWallBackgroundColor(groupWallId: Long): String? = prefs?.getString("group_${groupWallId}_bg_color", null)
    fun getGroupWallFontColor(groupWallId: Long): String? = prefs?.getString("group_${groupWallId}_font_color", null)
    fun getGroupWallBackgroundImageUrl(groupWallId: Long): String? = prefs?.getString("group_${groupWallId}_bg_image_url", null)

    /** Extras del último mensaje de TU wall (reaction + createdAt). */
    fun saveLatestWallExtras(reaction: String?, createdAt: Long) {
        prefs?.edit {
            putString("wall_reaction", reaction)
            putLong("wall_created_at", createdAt)
        }
    }

    fun getLatestWallReaction(): String? = prefs?.getString("wall_reaction", null)

    fun getLatestWallCreatedAt(): Long? {
        // As with the user id, an absent timestamp yields null instead of the 0 fallback.
        val p = prefs ?: return null
        if (!p.contains("wall_created_at")) return null
        return p.getLong("wall_created_at", 0L)
    }

    /** Tema del último mensaje de TU wall. */
    fun saveLatestWallTheme(theme: String?) {
        prefs?.edit { putString("wall_theme", theme) }
    }

    fun getLatestWallTheme(): String? = prefs?.getString("wall_theme", null)


    /** Extras del último mensaje de un wall grupal (reaction + createdAt). */
    fun saveGroupWallExtras(groupWallId: Long, reaction: String?, createdAt: Long) {
        prefs?.edit {
            putString("group_${groupWallId}_reaction", reaction)
            putLong("group_${groupWallId}_created_at", createdAt)
        }
    }

    fun getGroupWallReaction(groupWallId: Long): String? =
        prefs?.getString("group_${groupWallId}_reaction", null)

    fun getGroupWallCreatedAt(groupWallId: Long): Long? {
        val p = prefs ?: return null
        if (!p.contains("group_${groupWallId}_created_at")) return null
        return p.getLong("group_${groupWallId}_created_at", 0L)
    }

    fun saveLatestWallImageOffset(offsetX: Float, offsetY: Float) {
        prefs?.edit {
            putFloat("wall_image_offset_x", offsetX)
            putFloat("wall_image_offset_y", offsetY)
        }
    }

    /**
     * Both offsets default to 0 when never saved or when prefs is null.
     */
    fun getLatestWallImageOffsetX(): Float = prefs?.getFloat("wall_image_offset_x", 0f) ?: 0f
    fun getLatestWallImageOffsetY(): Float = prefs?.getFloat("wall_image_offset_y", 0f) ?: 0f

    // --- Group Wall list and names ---
    fun getGroupWallIds(): List<Long> =
        prefs?.getString("group_wall_ids", null)?.split(",")?.mapNotNull { it.toLongOrNull() } ?: emptyList()
    fun getGroupWallName(groupWallId: Long): String? = prefs?.getString("group_${groupWallId}_name", null)
    fun getGroupWallWidgetName(groupWallId: Long): String? = prefs?.getString("group_${groupWallId}_widget_name", null)
    /**
     * Ids round-trip through a comma string: [3, 7] is stored as "3,7" and getGroupWallIds splits
     * it back, skipping pieces that are not numbers, so an empty list stored as "" reads back as
     * an empty list.
     */
    fun saveGroupWallList(
        ids: List<Long>,
        names: Map<Long, String>,
        widgetNames: Map<Long, String>,
    ) {
        prefs?.edit {
            putString("group_wall_ids", ids.joinToString(","))
            // Names are written for every map entry whether or not its id is in ids, and entries
            // for ids no longer listed stay in storage.
            names.forEach { (id, name) -> putString("group_${id}_name", name) }
            widgetNames.forEach { (id, name) -> putString("group_${id}_widget_name", name) }
        }
    }
    /**
     * A null widgetName removes the stored widget name for that group.
     */
    fun saveGroupWallWidgetName(groupWallId: Long, widgetName: String?) {
        prefs?.edit { putString("group_${groupWallId}_widget_name", widgetName) }
    }

    companion object {
        /**
         * Process-wide Context, settable through setAppContext; TokenStorage itself reads its
         * Context from Koin instead.
         */
        var appContext: Context? = null

        // Its own JVM name, since the property's setter already takes setAppContext.
        @JvmName("assignAppContext")
        fun setAppContext(context: Context) {
            appContext = context
        }
    }
}

/**
 * Stored directly under the app's files directory by the ContextWrapper variant below.
 */
const val dataStoreFileName = "wall.preferences_pb"

/**
 * The path lambda is handed to DataStore as produceFile and converted to an okio Path there, so it
 * is evaluated by DataStore and not at this call.
 */
fun createDataStore(producePath: () -> String): DataStore<Preferences> =
    PreferenceDataStoreFactory.createWithPath(
        produceFile = { producePath().toPath() },
    )

/**
 * Resolves to <filesDir>/wall.preferences_pb using the wrapper's context.
 */
fun ContextWrapper.createDataStore(): DataStore<Preferences> =
    createDataStore { context.filesDir.resolve(dataStoreFileName).absolutePath }
