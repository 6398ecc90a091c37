/*
 * Walks a friendship through the UI as two users: Alice searches for Bob and sends a request, Bob
 * accepts it, and Bob's view of Alice's wall history stays refused until she grants him access.
 * User switches are made with server.login and repository calls without recreating the activity;
 * the tests navigate back and forth instead, so screens reload under the new session. count and
 * waitFor poll the semantics tree by text, and openWallHistory waits for its button before
 * clicking.
 */
package org.ixverel.wall.friends

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.MainActivity
import org.ixverel.wall.StubServerRule
import org.ixverel.wall.repository.MessageRepository
import org.ixverel.wall.repository.UserRepository
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FriendsTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Number of nodes showing exactly this text, including zero.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) { count(text) > 0 }
    private fun openWallHistory() {
        compose.waitUntil(timeoutMillis = 10_000) {
            // The history button appears only after the friends list loads.
            compose.onAllNodesWithContentDescription("View wall history").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("View wall history").performClick()
    }

    @Test
    fun requestAcceptedThenWallHistoryShownOnceGranted() {
        server.register("carol")
        val bob = server.register("bob")
        val alice = server.register("alice")
        // Alice registered last, so recreating opens the app signed in as her.
        compose.activityRule.scenario.recreate()

        // Alice finds Bob by search (Carol, only a suggestion, drops out) and asks him.
        compose.onNodeWithText("Friends").performClick()
        compose.waitUntil(timeoutMillis = 10_000) {
            compose.onAllNodesWithContentDescription("Add friend").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("Add friend").performClick()
        waitFor("Carol")
        compose.onNode(hasSetTextAction()).performTextInput("bob")
        // Typing bob must narrow the list to exactly one Bob and remove Carol.
        compose.waitUntil(timeoutMillis = 10_000) { count("Carol") == 0 && count("Bob") == 1 }
        compose.onNodeWithText("Add").performClick()
        waitFor("Request sent")

        // Bob accepts; Alice moves from the requests to his friends.
        server.login("bob")
        // Bob writes on Alice's wall now; this is the message later shown in her history.
        runBlocking { server.get<MessageRepository>().sendMessage(alice.id, "Hello Alice").getOrThrow() }
        // Going back reloads the Friends tab under Bob's session, which shows Alice's pending
        // request.
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor("Pending Requests")
        compose.onNodeWithText("Accept").performClick()
        // After acceptance the requests section goes away and Alice is listed once, as a friend.
        compose.waitUntil(timeoutMillis = 10_000) { count("Pending Requests") == 0 && count("Alice") == 1 }

        // Alice's wall history is refused until she grants Bob access.
        openWallHistory()
        waitFor("Access not granted")
        server.login("alice")
        // The grant must be made as Alice, the owner of the wall, before switching back to Bob.
        runBlocking { server.get<UserRepository>().grantWallHistoryAccess(bob.id).getOrThrow() }
        server.login("bob")
        // Leaving and reopening the history makes it fetch again with the new access.
        compose.onNodeWithContentDescription("Back").performClick()
        openWallHistory()
        waitFor("Hello Alice")
    }
}
