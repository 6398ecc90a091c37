package org.ixverel.wall

import co.touchlab.kermit.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.ixverel.wall.repository.MessageRepository
import org.koin.mp.KoinPlatformTools

/**
 * Central place to trigger a full app refresh (fetch data from server).
 */
object AppRefreshService {
    private const val TAG = "AppRefreshService"
    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope, so later calls to
     * refreshAll still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Fetch the wall messages and signal the UI that fresh data is available.
     * Call from any context (suspend functions, callbacks, etc.).
     */
    fun refreshAll() {
        scope.launch {
            // getOrNull lets a refresh that runs before Koin starts be skipped and logged instead
            // of throwing.
            val koin = KoinPlatformTools.defaultContext().getOrNull()
            if (koin == null) {
                Logger.w(TAG) { "Koin not initialized — skipping refresh" }
                return@launch
            }

            // Throwable is caught so a fetch failure only logs and never reaches the scope; the UI
            // signal is then not fired.
            try {
                // 1. Trigger the actual data fetch
                val repository: MessageRepository = koin.get()
                // The UI is signalled only after this fetch returns, so observers read data that
                // is already loaded.
                repository.getWallMessage()

                // 2. Signal UI that fresh data is available
                PushRefreshSignal.triggerRefresh()
            } catch (e: Throwable) {
                Logger.e(TAG) { "Refresh failed: $e" }
            }
        }
    }
}
