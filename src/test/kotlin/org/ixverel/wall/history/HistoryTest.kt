/*
 * Checks the History tab: received and sent messages are listed for the right user, and deleting a
 * card also deletes the message on the server. Messages are sent through MessageRepository before
 * the UI opens; openHistoryAs then switches the signed-in user and re-enters the tab so it
 * reloads. waitFor expects each text exactly once, which also catches duplicate cards.
 */
package org.ixverel.wall.history

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.MainActivity
import org.ixverel.wall.StubServerRule
import org.ixverel.wall.repository.MessageRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1200dp") // room for all cards
class HistoryTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * Succeeds only when every given text appears on exactly one node.
     */
    private fun waitFor(vararg texts: String) = compose.waitUntil(timeoutMillis = 10_000) { texts.all { count(it) == 1 } }

    /** Signs in and re-enters the History tab, so it loads for that user. */
    private fun openHistoryAs(username: String) {
        server.login(username)
        compose.onNodeWithText("Wall").performClick()
        // More than one node may show History, so the first match is clicked.
        compose.onAllNodesWithText("History").onFirst().performClick()
    }

    @Test
    fun receivedAndSentListedAndDeleteRemovesOnServer() {
        val carol = server.register("carol")
        val bob = server.register("bob")
        // Alice registers last and stays signed in, so she sends all three notes.
        server.register("alice")
        val messages = server.get<MessageRepository>()
        runBlocking {
            messages.sendMessage(bob.id, "First note").getOrThrow()
            messages.sendMessage(bob.id, "Second note").getOrThrow()
            messages.sendMessage(carol.id, "Note to Carol").getOrThrow() // reaches the cache only as sent
        }
        compose.activityRule.scenario.recreate()

        openHistoryAs("bob")
        // Bob's received list shows only his two notes.
        waitFor("First note", "Second note")

        openHistoryAs("alice")
        compose.onNodeWithText("Sent").performClick()
        // Alice's Sent tab lists all three of her notes, including the one to Carol.
        waitFor("First note", "Second note", "Note to Carol")

        openHistoryAs("bob")
        waitFor("First note", "Second note")
        // Deletes the first card in Bob's list, whichever note that is.
        compose.onAllNodesWithContentDescription("Delete message").onFirst().performClick()
        // Exactly one of the two notes must remain on screen.
        compose.waitUntil(timeoutMillis = 10_000) { count("First note") + count("Second note") == 1 }
        val left = runBlocking { messages.getHistory().getOrThrow() }
        assertEquals(1, left.size)
        // The one message left on the server is the same one still shown.
        assertEquals(1, count(left.single().content!!))
    }
}
