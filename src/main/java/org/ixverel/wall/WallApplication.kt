/*
 * Starts app-wide services when the process is created: OneSignal push, token storage, and Koin
 * with the production environment and Compose modules. It then ties push identity and the home
 * widget to values in the "wall_prefs" SharedPreferences. A stored user id above zero logs
 * OneSignal in as "user_<id>" and anything else logs it out, and this runs again whenever
 * "current_user_id" changes. Changes to "wall_sender" or "wall_content", and every notification
 * shown in the foreground, ask WallWidgetWorker to refresh the widget.
 */
package org.ixverel.wall

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.onesignal.OneSignal
import com.onesignal.debug.LogLevel
import com.onesignal.notifications.INotificationLifecycleListener
import com.onesignal.notifications.INotificationWillDisplayEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.ixverel.wall.di.ComposeAppModule
import org.ixverel.wall.di.ProductionEnvironmentConfig
import org.ixverel.wall.di.module
import org.ixverel.wall.storage.TokenStorage
import org.ixverel.wall.widget.WallWidgetWorker
import org.koin.android.ext.koin.androidContext
import org.koin.mp.KoinPlatformTools
import org.koin.plugin.module.dsl.startKoinWith

class WallApplication : Application() {
    private lateinit var prefs: SharedPreferences

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else because syncOneSignalIdentity and the preference listener
        // both read this lateinit field.
        prefs = getSharedPreferences("wall_prefs", Context.MODE_PRIVATE)

        // OneSignal Initialization
        OneSignal.Debug.logLevel = LogLevel.NONE
        OneSignal.initWithContext(this, "YOUR_ONESIGNAL_APP_ID")

        TokenStorage.setAppContext(applicationContext)

        // 1. Initialize Koin (only if not already started)
        if (KoinPlatformTools.defaultContext().getOrNull() == null) {
            startKoinWith(
                listOf(ProductionEnvironmentConfig().module(), ComposeAppModule().module())
            ) {
                androidContext(this@WallApplication)
            }
        }

        // 2. Setup OneSignal listeners
        OneSignal.Notifications.addForegroundLifecycleListener(object : INotificationLifecycleListener {
            override fun onWillDisplay(event: INotificationWillDisplayEvent) {
                event.notification.display()
                // Refresh widget content
                WallWidgetWorker.updateNow(applicationContext)
            }
        })

        // 3. Listen for auth and wall content changes in SharedPreferences
        prefs.registerOnSharedPreferenceChangeListener(authStateListener)

        // 4. Initial sync of OneSignal state
        syncOneSignalIdentity()

        // 5. Request notification permission
        CoroutineScope(Dispatchers.IO).launch {
            // requestPermission suspends, so it runs in its own IO coroutine and onCreate does not
            // wait for the user's answer.
            OneSignal.Notifications.requestPermission(false)
        }
    }

    private fun syncOneSignalIdentity() {
        // Example: a stored 42 logs in as "user_42", while a missing key, 0 or a negative id falls
        // through to logout().
        if (prefs.contains("current_user_id")) {
            val userId = prefs.getLong("current_user_id", -1)
            if (userId > 0) {
                OneSignal.login("user_$userId")
                return
            }
        }
        OneSignal.logout()
    }

    /**
     * Held in a field because SharedPreferences keeps registered listeners only through weak
     * references, so a listener with no other reference could be collected and stop firing.
     */
    private val authStateListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        when (key) {
            "current_user_id" -> syncOneSignalIdentity()
            "wall_sender", "wall_content" -> {
                WallWidgetWorker.updateNow(applicationContext)
            }
        }
    }
}
