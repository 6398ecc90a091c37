/*
 * Drives the feed flow through the Compose UI against the server that StubServerRule starts:
 * subscribe to a feed, change its delivery frequency, then unsubscribe. Each step is checked on
 * screen and, where it matters, through FeedRepository on the server. Rule order 0 brings up the
 * server and the base URL setting before the activity rule at order 1 launches MainActivity. The
 * waits poll the semantics tree for a text, while subscriptions() reads the signed-in user's state
 * straight from the server.
 */
package org.ixverel.wall

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.repository.FeedRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FeedsTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to ten seconds until at least one node shows the text; waitUntil throws on
     * timeout, which fails the test.
     */
    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Blocking read of the current user's subscriptions; getOrThrow turns a failed call into a
     * test failure rather than an empty list.
     */
    private fun subscriptions() = runBlocking { server.get<FeedRepository>().getMySubscriptions().getOrThrow() }

    @Test
    fun subscribeChangeSettingsAndUnsubscribe() {
        server.register("dave")
        // register also signs the app in as dave, so the activity is recreated to start with that
        // session.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithContentDescription("Feeds").performClick()
        waitFor("Daily Quote")

        // The first card is Daily Quote; its button opens the confirm dialog.
        compose.onAllNodesWithText("Subscribe")[0].performClick()
        // The dialog's confirm button carries the same text as the card buttons, so the match is
        // limited to nodes inside a dialog.
        compose.onNode(hasText("Subscribe") and hasAnyAncestor(isDialog())).performClick()
        waitFor("Subscribed")
        compose.onNodeWithText("My Feeds").performClick()
        waitFor("daily at 09:00")

        compose.onNodeWithContentDescription("Settings").performClick()
        waitFor("Save Settings")
        compose.onNodeWithText("Weekly").performClick()
        compose.onNodeWithText("Save Settings").performScrollTo().performClick()
        // single() throws unless exactly one subscription exists, so saving must not have added a
        // second one.
        compose.waitUntil(timeoutMillis = 10_000) { subscriptions().single().frequency == "weekly" }

        compose.onNodeWithText("Unsubscribe").performScrollTo().performClick()
        compose.onNodeWithText("My Feeds").performClick()
        waitFor("No subscriptions yet")
        // The server's list must be empty too, not only the screen.
        assertEquals(emptyList<Any>(), subscriptions())
    }
}
