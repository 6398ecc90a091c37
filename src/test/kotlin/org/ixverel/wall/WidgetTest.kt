/*
 * Checks the home screen widget through Robolectric's AppWidgetManager shadow: the widget worker
 * and a push event each put the newest wall message on it, a group widget set up through its
 * configuration activity shows that group's latest message and opens it on tap, and signing in
 * sets the push service's external id. placeWidget binds a widget id and delivers the update
 * broadcast; widgetView, texts and awaitWidgetText then read the rendered view tree while pumping
 * the main looper. The wait has to run the looper itself, because widget updates are posted there
 * while the worker and push handling run elsewhere.
 */
package org.ixverel.wall

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.testing.TestListenableWorkerBuilder
import com.onesignal.OneSignal
import com.onesignal.notifications.IDisplayableMutableNotification
import com.onesignal.notifications.INotificationReceivedEvent
import java.time.Duration
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.GroupWallRepository
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.widget.WallMessagingService
import org.ixverel.wall.widget.WallWidgetConfigActivity
import org.ixverel.wall.widget.WallWidgetReceiver
import org.ixverel.wall.widget.WallWidgetWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WidgetTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    // Glance keeps widget state in memory across tests, so each test places its own widget id.
    private var widgetId = 0
    private val appWidgets get() = shadowOf(AppWidgetManager.getInstance(server.context))

    /** Places one Wall widget, as the launcher does before the configuration activity. */
    private fun placeWidget(id: Int) {
        widgetId = id
        val provider = ComponentName(server.context, WallWidgetReceiver::class.java)
        // Registers the receiver as an installed provider with Glance's loading layout, so the
        // shadow can inflate a view for the widget.
        appWidgets.addInstalledProvider(AppWidgetProviderInfo().apply {
            this.provider = provider
            initialLayout = androidx.glance.appwidget.R.layout.glance_default_loading_layout
        })
        // Makes getViewFor return views rebuilt from each update rather than a stale first
        // rendering.
        appWidgets.setAlwaysRecreateViewsDuringUpdate(true)
        appWidgets.bindAppWidgetId(widgetId, provider)
        // The update broadcast reaches WallWidgetReceiver for just this id, as a launcher's first
        // update would.
        server.context.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(widgetId)))
        // Runs the posted broadcast and its work on the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when no view exists for the current widget id.
     */
    private fun widgetView(): View? = appWidgets.getViewFor(widgetId)

    /**
     * Depth-first search that checks a view before its children and returns the first one with a
     * click listener, or null.
     */
    private fun clickable(v: View): View? =
        if (v.hasOnClickListeners()) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }

    /**
     * Collects the text of every TextView in depth-first order; other leaf views and a null view
     * give nothing.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * For up to 20 seconds, advances the main looper by 20 ms of virtual time and sleeps 20 ms of
     * real time between checks, so posted updates and background threads both progress. The final
     * assert reports the widget's texts when the wait runs out.
     */
    private fun awaitWidgetText(text: String) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && text !in texts(widgetView())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue("widget shows '$text': ${texts(widgetView())}", text in texts(widgetView()))
    }

    /**
     * Signs in as a, then b to learn b's id, then a again to send the request, then b to accept
     * it; ends signed in as b.
     */
    private fun befriend(a: String, b: String) = runBlocking {
        server.login(a)
        val bId = server.login(b).id
        server.login(a)
        server.get<FriendRepository>().sendFriendRequest(bId).getOrThrow()
        server.login(b)
        val request = server.get<FriendRepository>().getFriendRequests().getOrThrow().single()
        server.get<FriendRepository>().acceptFriendRequest(request.requestId).getOrThrow()
    }

    @Test
    fun workerShowsTheNewestMessageOfMyWall() {
        val bob = server.register("bob")
        server.register("alice")
        // Alice, signed in after registering last, writes on Bob's wall before the app switches to
        // Bob.
        runBlocking { server.get<MessageRepository>().sendMessage(bob.id, "Hello from Alice").getOrThrow() }
        server.login("bob")
        placeWidget(7)

        // Off the main thread: the worker's widget update needs the main looper, which the wait below runs.
        val worker = TestListenableWorkerBuilder<WallWidgetWorker>(server.context).build()
        // The future is never awaited; the result is observed only through the widget text.
        CompletableFuture.runAsync { runBlocking { worker.doWork() } }

        awaitWidgetText("Hello from Alice")
        // The widget also shows a separate sender line with the text from Alice.
        assertTrue(texts(widgetView()).contains("from Alice"))
    }

    @Test
    fun aPushRefreshesTheWidget() {
        val bob = server.register("bob")
        server.register("alice")
        runBlocking { server.get<MessageRepository>().sendMessage(bob.id, "Pushed to Bob").getOrThrow() }
        server.login("bob")
        placeWidget(9)

        // What OneSignal hands the app's notification service extension when a push arrives.
        WallMessagingService().onNotificationReceived(object : INotificationReceivedEvent {
            override val context get() = server.context
            override val notification: IDisplayableMutableNotification get() = error("not read")
            override fun preventDefault() {}
            override fun preventDefault(discard: Boolean) {}
        })

        awaitWidgetText("Pushed to Bob")
    }

    @Test
    fun groupWidgetShowsItsWallAndOpensIt() {
        server.register("bob")
        server.register("alice")
        befriend("alice", "bob")
        // Logging in here only fetches Bob's id for the invite.
        val bobId = server.login("bob").id
        val group = runBlocking {
            server.login("alice")
            val repo = server.get<GroupWallRepository>()
            repo.createGroupWall("Climbers").getOrThrow().also { repo.inviteFriends(it.id, listOf(bobId)).getOrThrow() }
        }
        runBlocking {
            server.login("bob")
            val repo = server.get<GroupWallRepository>()
            // As Bob: joins the single pending group invite and posts the message the widget
            // should show.
            repo.acceptInvite(repo.getPendingInvites().getOrThrow().single().id).getOrThrow()
            repo.sendMessage(group.id, "Summit at dawn").getOrThrow()
        }
        placeWidget(8)

        // The launcher opens the configuration activity for the new widget; bob picks the group.
        ActivityScenario.launch<WallWidgetConfigActivity>(
            Intent(server.context, WallWidgetConfigActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        )
        // The configuration activity lists Bob's groups once loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Climbers")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Climbers").performClick()
        awaitWidgetText("Summit at dawn")

        // A tap on the widget starts MainActivity carrying the group, which opens that group wall.
        clickable(widgetView()!!)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tap fires a PendingIntent whose started activity the application shadow records.
        val started = shadowOf(server.context as android.app.Application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        // Launching the recorded intent shows that it leads MainActivity to the group wall with
        // its message.
        ActivityScenario.launch<MainActivity>(started)
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Summit at dawn")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun signingInSetsTheOneSignalExternalId() {
        val bob = server.register("bob")
        // Runs the main-thread work posted by signing in before the external id is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("user_${bob.id}", OneSignal.User.externalId)
    }
}
