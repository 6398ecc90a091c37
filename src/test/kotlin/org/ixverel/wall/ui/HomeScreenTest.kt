/*
 * Tests Alice's home wall: reacting to a friend's message and taking the reaction back, clearing
 * the wall, making it private in settings, and refreshing by push signal and by pull-down.
 * openAlicesWall registers both users, keeps Bob's token, has Bob send messages and reopens the
 * app as Alice. sendFromBob posts over raw HTTP with that token, so Bob can write while the app
 * stays signed in as Alice. Results are checked on screen and then read back from the server.
 */
package org.ixverel.wall.ui

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.MainActivity
import org.ixverel.wall.PushRefreshSignal
import org.ixverel.wall.StubServerRule
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.repository.UserRepository
import org.ixverel.wall.storage.TokenStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Home, signed in as Alice, with messages Bob sends straight to the stand-in server. */
@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Captured by openAlicesWall right after Bob registers, before Alice's registration replaces
     * the app's session.
     */
    private lateinit var bobToken: String
    /**
     * Alice's user id, used as the receiver in sendFromBob's request body.
     */
    private var aliceId = 0L

    /** Registers Bob and Alice, has Bob send [messages] to Alice, and reopens the app as Alice. */
    private fun openAlicesWall(vararg messages: String) {
        server.register("bob")
        bobToken = server.get<TokenStorage>().getToken()!!
        aliceId = server.register("alice").id
        // Messages are sent after Alice registers, since their receiver id is hers.
        messages.forEach(::sendFromBob)
        compose.activityRule.scenario.recreate()
        waitForText("My Wall")
    }

    private fun sendFromBob(text: String) {
        // Goes around the app's repositories so the app's own session is not touched.
        val conn = URL("${server.server.baseUrl}/messages/send").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Authorization", "Bearer $bobToken")
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write("""{"receiverId":$aliceId,"content":"$text"}""".toByteArray()) }
        // Reading the response code sends the request; anything but 200 fails the test.
        assertEquals(200, conn.responseCode)
    }

    /**
     * Waits for exactly count matching nodes, so count = 0 waits until the text is gone.
     */
    private fun waitForText(text: String, count: Int = 1) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().size == count
    }

    /**
     * Alice's current wall message on the server, or null when the wall is empty.
     */
    private fun serverWall() = runBlocking { server.get<MessageRepository>().getWallMessage().getOrThrow() }

    @Test
    fun friendsMessageShowsAndTakesAndDropsAReaction() {
        openAlicesWall("Hello Alice")
        compose.onNodeWithText("Hello Alice").performTouchInput { longClick() }
        compose.onNodeWithText("🔥").performClick()
        waitForText("🔥") // on the card, the picker closed
        // The reaction must also be stored on the server, not only shown on the card.
        assertEquals("🔥", serverWall()!!.reaction)

        compose.onNodeWithText("Hello Alice").performTouchInput { longClick() }
        compose.onAllNodesWithText("🔥").onLast().performClick() // the picker's, chosen again
        waitForText("🔥", count = 0)
        // Choosing the same emoji again removes the reaction on the server.
        assertNull(serverWall()!!.reaction)
    }

    @Test
    fun clearWallEmptiesIt() {
        openAlicesWall("Hello Alice")
        waitForText("Hello Alice")
        compose.onNodeWithContentDescription("Clear wall").performClick()
        waitForText("Your wall is empty")
        // A cleared wall has no message on the server.
        assertNull(serverWall())
    }

    @Test
    fun settingsSwitchMakesTheWallPrivate() {
        openAlicesWall()
        compose.onNodeWithContentDescription("Wall settings").performClick()
        waitForText("Public wall")
        // The only toggleable node on the settings screen is the public wall switch.
        compose.onNode(isToggleable()).performClick()
        // Polls the server until Alice's wall is no longer public.
        compose.waitUntil(10_000) { runBlocking { !server.get<UserRepository>().getMe().getOrThrow().isWallPublic } }
    }

    @Test
    fun pushSignalAndPullDownRefreshTheWall() {
        openAlicesWall()
        waitForText("Your wall is empty")
        sendFromBob("First")
        // The message already exists on the server; the signal alone must make the wall reload.
        PushRefreshSignal.triggerRefresh()
        waitForText("First")

        sendFromBob("Second")
        // Pulling down on the shown message triggers the refresh that fetches Second.
        compose.onNodeWithText("First").performTouchInput { swipeDown() }
        waitForText("Second")
    }
}
