/*
 * Checks which screen the app opens on across activity restarts, starting from a server rule that
 * marks onboarding as unseen. The server rule has order 0 so it is in place before the compose
 * rule launches MainActivity. Recreating the activity makes the app choose its start screen again
 * from whatever was saved.
 */
package org.ixverel.wall

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 0) val server = StubServerRule(onboardingSeen = false)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls for up to ten seconds until at least one node shows the text, and fails the test on
     * timeout.
     */
    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun onboardingShowsOnlyOnFirstStartThenLogin() {
        compose.onNodeWithText("Get started").performClick()
        waitFor("Sign in")

        compose.activityRule.scenario.recreate()
        waitFor("Sign in")
        compose.onNodeWithText("Get started").assertDoesNotExist()
    }

    @Test
    fun userWhoLoggedInBeforeStartsOnHome() {
        compose.onNodeWithText("Get started").performClick()
        // Registering signs alice in, so the restart below is expected to skip sign-in.
        server.register("alice")

        compose.activityRule.scenario.recreate()
        waitFor("My Wall")
        compose.onNodeWithText("Sign in").assertDoesNotExist()
    }
}
