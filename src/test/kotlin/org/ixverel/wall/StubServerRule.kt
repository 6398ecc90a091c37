package org.ixverel.wall

import android.content.Context
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.models.User
import org.ixverel.wall.repository.AuthRepository
import org.ixverel.wall.stubs.StubServer
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin

/**
 * Starts a fresh stand-in server (on a free port unless one is given) and points the app's base URL setting at it
 * (order it before an activity rule), with WorkManager's test helper in place of the startup
 * provider Robolectric does not run. Marks onboarding as seen unless asked not to. Afterwards
 * stops Koin, whose global context outlives each test's Application, and the server.
 */
class StubServerRule(private val onboardingSeen: Boolean = true, private val port: Int = 0) : ExternalResource() {
    lateinit var server: StubServer

    val context: Context get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        // Port 0 takes a free port; baseUrl afterwards holds the one actually bound.
        server = StubServer(port).start()
        // Must be set before the app reads its base URL, which is why this rule is ordered before
        // the activity rule.
        System.setProperty("wall.apiBaseUrl", server.baseUrl)
        // SynchronousExecutor runs enqueued work on the calling thread, so it is done when the
        // call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            context, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        // FileProvider caches its roots statically, but each test has its own cache folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        if (onboardingSeen) {
            // commit() rather than apply(), so the flag is written before the activity reads it.
            context.getSharedPreferences("wall_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("onboarding_seen", true).commit()
        }
    }

    override fun after() {
        stopKoin()
        server.stop()
    }

    /**
     * Resolves from the global Koin context, so this works only while the app's Koin is started.
     */
    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Registers a user through the app's own repository, which also signs the app in as them. */
    fun register(username: String, password: String = "secret1"): User = runBlocking {
        get<AuthRepository>().register(username, username.replaceFirstChar { it.uppercase() }, "$username@example.com", password)
            .getOrThrow().user
    }

    /** Signs the app in as a registered user. */
    fun login(username: String, password: String = "secret1"): User = runBlocking {
        get<AuthRepository>().login("$username@example.com", password).getOrThrow().user
    }
}
