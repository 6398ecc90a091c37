package org.ixverel.wall.widget

import android.content.Context

import androidx.datastore.preferences.core.MutablePreferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.appwidget.updateAll
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import co.touchlab.kermit.Logger

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.ixverel.wall.PushRefreshSignal
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.models.Message
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.storage.TokenStorage
import org.koin.mp.KoinPlatformTools

/**
 * Worker for periodically refreshing widget data in the background.
 * Uses WorkManager to schedule refresh tasks.
 */
class WallWidgetWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Always reports success: fetch and redraw failures are logged inside refreshWidget, so
     * WorkManager never retries and the next attempt is the next periodic run.
     */
    override suspend fun doWork(): Result {
        // Ensure TokenStorage context is set
        TokenStorage.setAppContext(applicationContext)

        // Fetch fresh data and update widget
        refreshWidget(applicationContext)

        return Result.success()
    }

    companion object {
        private const val TAG = "WallWidgetWorker"
        /**
         * Every enqueue call uses this one name, so at most one periodic job exists.
         */
        private const val WORK_NAME = "wall_widget_refresh"

        // Guard to prevent concurrent refreshes
        private val isRefreshing = AtomicBoolean(false)

        /**
         * Enqueue periodic refresh work.
         * Refreshes every 15 minutes when the device has network connectivity.
         */
        fun enqueue(context: Context) {
            // Fifteen minutes is the smallest interval WorkManager allows for periodic work.
            val request = PeriodicWorkRequestBuilder<WallWidgetWorker>(
                15, TimeUnit.MINUTES
            )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()

            // With KEEP, calling enqueue again while the work is scheduled neither replaces it nor
            // restarts its period.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP, // Keep existing if already scheduled
                request
            )
        }

        /**
         * Trigger an immediate widget refresh.
         * Uses a guard to prevent concurrent/stacking refresh calls.
         *
         * @param skipFetch If true, skip API fetch and just refresh the widget UI
         */
        fun updateNow(context: Context, skipFetch: Boolean = false) {
            // Skip if already refreshing - prevents stacking calls
            if (!isRefreshing.compareAndSet(false, true)) {
                // A call that arrives mid-refresh is dropped, not queued, so its skipFetch value
                // is lost; the running refresh covers it.
                return
            }

            // Runs on its own scope so updateNow returns at once; the guard stays set until this
            // coroutine ends.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Ensure TokenStorage context is set
                    TokenStorage.setAppContext(context.applicationContext)
                    refreshWidget(context, skipFetch)
                } finally {
                    // Always release the guard, even if an exception is thrown
                    isRefreshing.set(false)
                }
            }
        }

        /**
         * Updates widget data and refreshes all widget instances.
         *
         * @param skipFetch If true, skip API fetch and just refresh the widget UI.
         */
        private suspend fun refreshWidget(context: Context, skipFetch: Boolean = false) {
            // Fetch fresh data from API first unless skipped
            if (!skipFetch) {
                // A failed fetch does not stop the redraw below; widgets then render whatever
                // state was saved before.
                runCatching { fetchAndSaveData(context) }
                    .onFailure { e -> Logger.e(TAG) { "Error fetching widget data: $e" } }
            }

            // Trigger widget composition
            runCatching {
                // Must run after fetchAndSaveData, because composition reads the preferences
                // written there.
                WallWidget().updateAll(context)
            }
                .onSuccess {
                    // The in-app refresh is signalled only when the widget redraw succeeded.
                    Logger.d(TAG) { "Widget updated" }
                    // Notify UI to refresh in-app wall view
                    PushRefreshSignal.triggerRefresh()
                }
                .onFailure { e -> Logger.e(TAG) { "Error refreshing widget: $e" } }
        }

        /**
         * Fetches wall message data and saves it to widget preferences.
         * Uses Koin to get repositories and Glance to update widget state.
         */
        private suspend fun fetchAndSaveData(context: Context) {
            // Without a Koin context nothing is fetched or written, but refreshWidget still
            // redraws from saved state.
            val koin = KoinPlatformTools.defaultContext().getOrNull()
            if (koin == null) {
                Logger.w(TAG) { "Koin not initialized, skipping data fetch" }
                return
            }

            // Pre-fetch the personal wall message up front — its shape is identical
            // for every instance with no stored group id, so doing it once avoids
            // N duplicate network calls when fanning out to N personal widgets.
            val personalMessage = runCatching {
                // Any failure here yields null, and personal instances then keep their previous
                // values.
                val messageRepository: MessageRepository = koin.scopeRegistry.rootScope.get()
                val result = messageRepository.getWallMessage()
                Logger.d(TAG) { "Personal wall: success=${result.isSuccess}, sender=${result.getOrNull()?.senderDisplayName}" }
                result.getOrNull()
            }.getOrNull()

            // If the instance ids cannot be read, the list is empty and no instance is updated.
            val glanceIds = runCatching {
                GlanceAppWidgetManager(context).getGlanceIds(WallWidget::class.java)
            }.getOrElse { emptyList() }
            Logger.d(TAG) { "Found ${glanceIds.size} widget instances" }

            // Cache group messages so we don't re-fetch the same group for every instance
            // configured against it.
            val groupCache = mutableMapOf<Long, org.ixverel.wall.models.GroupWallMessage?>()

            for (glanceId in glanceIds) {
                // Each instance is wrapped separately so one failing read or write does not skip
                // the remaining instances.
                runCatching {
                    val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
                    // Instances with no stored type are treated as personal.
                    val wallType = prefs[WALL_TYPE_KEY] ?: "personal"
                    val groupWallId = prefs[GROUP_WALL_ID_KEY] ?: 0L

                    // A group type with a missing or non-positive id falls back to the personal
                    // branch.
                    if (wallType == "group" && groupWallId > 0L) {
                        // Group instance: fetch its group's latest message once per refresh.
                        val message = groupCache.getOrPut(groupWallId) {
                            runCatching {
                                val groupRepository: GroupWallRepository = koin.scopeRegistry.rootScope.get()
                                val result = groupRepository.getLatestMessage(groupWallId)
                                Logger.d(TAG) { "Group wall $groupWallId: success=${result.isSuccess}" }
                                result.getOrNull()
                            }.getOrNull()
                        }
                        // Writing happens even when message is null; applyGroupMessage then leaves
                        // the stored values unchanged.
                        updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { state ->
                            val mutable = state.toMutablePreferences()
                            applyGroupMessage(mutable, message)
                            mutable
                        }
                    } else {
                        // Personal instance: write the pre-fetched personal message.
                        updateAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId) { state ->
                            val mutable = state.toMutablePreferences()
                            applyPersonalMessage(mutable, personalMessage)
                            mutable
                        }
                    }
                }.onFailure { e -> Logger.e(TAG) { "Error updating widget $glanceId: $e" } }
            }
        }

        /**
         * Writes a personal-wall Message into the Glance preferences using the
         * widget's existing WALL_* keys. Leaves the existing values untouched
         * if `msg` is null (e.g. transient network failure).
         */
        private fun applyPersonalMessage(prefs: MutablePreferences, msg: Message?) {
            // A null message keeps every existing key, so a failed fetch shows the last message
            // rather than blanking the widget.
            if (msg == null) return
            prefs[WALL_SENDER_KEY] = msg.senderDisplayName
            // Absent optional fields are stored as empty strings, which clears any value left from
            // an earlier message.
            prefs[WALL_CONTENT_KEY] = msg.content ?: ""
            prefs[WALL_BG_COLOR_KEY] = msg.backgroundColor
            prefs[WALL_FONT_COLOR_KEY] = msg.fontColor
            prefs[WALL_BACKGROUND_URL_KEY] = msg.backgroundImageUrl ?: ""
            prefs[WALL_REACTION_KEY] = msg.reaction ?: ""
            prefs[WALL_TIMESTAMP_KEY] = msg.createdAt
            prefs[WALL_SENDER_PROFILE_URL_KEY] = msg.senderProfileImageUrl ?: ""
            prefs[WALL_MEDIA_TYPE_KEY] = msg.mediaType ?: ""
            prefs[WALL_THEME_KEY] = msg.theme ?: ""
        }

        /**
         * Writes a GroupWallMessage into the Glance preferences. The mediaType
         * and theme keys keep their last saved value.
         */
        private fun applyGroupMessage(prefs: MutablePreferences, msg: GroupWallMessage?) {
            // A null message keeps the existing keys, as for personal instances.
            if (msg == null) return
            prefs[WALL_SENDER_KEY] = msg.senderDisplayName
            prefs[WALL_CONTENT_KEY] = msg.content ?: ""
            prefs[WALL_BG_COLOR_KEY] = msg.backgroundColor
            prefs[WALL_FONT_COLOR_KEY] = msg.fontColor
            prefs[WALL_BACKGROUND_URL_KEY] = msg.backgroundImageUrl ?: ""
            prefs[WALL_REACTION_KEY] = msg.reaction ?: ""
            prefs[WALL_TIMESTAMP_KEY] = msg.createdAt
            prefs[WALL_SENDER_PROFILE_URL_KEY] = msg.senderProfileImageUrl ?: ""
        }
    }
}
