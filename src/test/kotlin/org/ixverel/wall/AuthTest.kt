/*
 * Drives the sign-in and registration screens through the UI and checks the results against the
 * server rule's AuthRepository. Both tests type into fields located by their label text. They wait
 * on visible text, because requests finish asynchronously.
 */
package org.ixverel.wall

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.repository.AuthRepository
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AuthTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(text: String) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Finds the field by its label text and appends the text; performTextInput does not replace
     * what is already there.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performTextInput(text)

    @Test
    fun registerThroughTheFormLandsOnHome() {
        // Submitting the empty form first checks the validation message before any field is
        // filled.
        compose.onNodeWithText("No account? Register").performClick()
        compose.onNodeWithText("Register").performClick()
        waitFor("Username, email and password are required")
        type("Username", "erin")
        type("Display name", "Erin")
        type("Email", "erin@example.com")
        type("Password", "secret1")
        // Scrolled into view first, since the filled form can push the button off screen.
        compose.onNodeWithText("Register").performScrollTo().performClick()

        waitFor("My Wall")
        // Logging in again with the same credentials proves the account exists on the server;
        // getOrThrow fails the test otherwise.
        runBlocking { server.get<AuthRepository>().login("erin@example.com", "secret1").getOrThrow() }
    }

    @Test
    fun loginShowsServerErrorThenSucceedsAndLogoutReturnsToLogin() {
        // register leaves bob signed in, so the repository logout makes the app start at the
        // sign-in form.
        server.register("bob")
        runBlocking { server.get<AuthRepository>().logout() }

        type("Email", "bob@example.com")
        type("Password", "wrong")
        compose.onNodeWithText("Sign in").performClick()
        waitFor("Invalid email or password")

        // Cleared first because typing appends, which would otherwise send "wrongsecret1".
        compose.onNodeWithText("Password").performTextClearance()
        type("Password", "secret1")
        compose.onNodeWithText("Sign in").performClick()
        waitFor("My Wall")

        compose.onNodeWithText("Profile").performClick()
        waitFor("bob@example.com")
        compose.onNodeWithText("Log out").performClick()
        waitFor("Sign in")
        // Confirms that the Log out button ended the session in the repository, not just on
        // screen.
        assertFalse(server.get<AuthRepository>().isLoggedIn())
    }
}
