/*
 * Exercises group walls end to end through the UI: creating a group and inviting a friend, posting
 * with a background colour or picked image, reacting as owner, browsing history and removing a
 * member. Most tests first build state through the repositories with aliceGroupWithBob, then
 * switch users with openGroupsAs, which signs in and recreates MainActivity so screens reload for
 * that user. Repository calls made between UI steps act as whoever was signed in last, so the
 * order of register and login calls decides who owns and who joins. The UI waits poll the
 * semantics tree; final checks read the server through GroupWallRepository.
 */
package org.ixverel.wall

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.GroupWallRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Group walls through the UI against the stand-in: Alice owns "Hikers", Bob is her friend or member. */
@RunWith(AndroidJUnit4::class)
class GroupWallsTest {
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the repository is looked up in Koin's global context at each use rather than
     * captured once.
     */
    private val groups get() = server.get<GroupWallRepository>()

    /**
     * With present = false the wait succeeds once no node shows the text, which is how the tests
     * detect closed dialogs and removed rows.
     */
    private fun waitForText(text: String, present: Boolean = true) = compose.waitUntil(timeoutMillis = 10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** Signs in as [username] and opens the Groups tab afresh. */
    private fun openGroupsAs(username: String) {
        server.login(username)
        // Recreating after login makes the Groups tab load for the new user instead of showing the
        // previous user's data.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithText("Groups").performClick()
    }

    private fun openWall(username: String, name: String) {
        openGroupsAs(username)
        // The group list loads asynchronously, so the click waits for the name to appear.
        waitForText(name)
        compose.onNodeWithText(name).performClick()
    }

    /** Alice's group "Hikers" with Bob as a member, set up through the repositories. */
    private fun aliceGroupWithBob(): GroupWall = runBlocking {
        val bob = server.register("bob")
        // Registering Alice last leaves the app signed in as her, so she owns the wall created
        // next.
        server.register("alice")
        val wall = groups.createGroupWall("Hikers").getOrThrow()
        groups.inviteFriends(wall.id, listOf(bob.id)).getOrThrow()
        server.login("bob")
        // single() requires exactly one pending invite for Bob; the helper ends signed in as Bob
        // and returns the wall.
        groups.acceptInvite(groups.getPendingInvites().getOrThrow().single().id).getOrThrow()
        wall
    }

    @Test
    fun ownerCreatesGroupInvitesFriendWhoAccepts() {
        val bob = server.register("bob")
        server.register("alice")
        val friends = server.get<FriendRepository>()
        // Alice, signed in after her registration, sends the request; Bob accepts it, so he
        // appears in her invite list.
        runBlocking { friends.sendFriendRequest(bob.id).getOrThrow() }
        server.login("bob")
        runBlocking { friends.acceptFriendRequest(friends.getFriendRequests().getOrThrow().single().requestId).getOrThrow() }

        openGroupsAs("alice")
        compose.onNodeWithContentDescription("Create group").performClick()
        compose.onNodeWithText("Group name").performTextInput("Hikers")
        compose.onNodeWithText("Create").performClick()
        waitForText("Group wall is empty")
        compose.onNodeWithContentDescription("Members").performClick()
        compose.onNodeWithContentDescription("Invite friends").performClick()
        waitForText("Bob")
        compose.onNodeWithText("Bob").performClick()
        compose.onNodeWithText("Send Invites").performClick()
        // The owner's invite is confirmed before switching to Bob, who then finds it on his Groups
        // tab.
        waitForText("Invites sent")

        openGroupsAs("bob")
        waitForText("Hikers")
        compose.onNodeWithText("Accept").performClick()
        // The Accept button vanishing shows the invite was handled, after which Hikers stays
        // listed.
        waitForText("Accept", present = false)
        compose.onNodeWithText("Hikers").assertExists()
        assertEquals(listOf("Hikers"), runBlocking { groups.getMyGroupWalls().getOrThrow().map { it.name } })
    }

    @Test
    fun memberPostsColouredMessageAndOwnerReactsToIt() {
        val wall = aliceGroupWithBob()
        openWall("bob", "Hikers")
        compose.onNodeWithContentDescription("Send group message").performClick()
        compose.onNodeWithText("Message").performTextInput("Trail at nine")
        // The third background swatch, red; the swatch rows are the screen's horizontal lists.
        val swatch = hasClickAction() and hasParent(SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange))
        // Index 2 picks the third clickable swatch, so this relies on the swatch order on screen.
        compose.onAllNodes(swatch)[2].performClick()
        compose.onNodeWithText("Send").performScrollTo().performClick()
        // The Send button disappearing means the composer closed after the post.
        waitForText("Send", present = false)
        // Back on the wall, a member still has no owner controls.
        waitForText("Trail at nine")
        compose.onNodeWithContentDescription("Clear wall").assertDoesNotExist()

        openWall("alice", "Hikers")
        waitForText("Trail at nine")
        // A long press on Alice's side opens the reaction picker for Bob's message.
        compose.onNodeWithText("Trail at nine").performTouchInput { longClick() }
        compose.onNodeWithText("🔥").performClick()
        compose.waitUntil(timeoutMillis = 10_000) {
            // Polls the server until the reaction is stored, since the UI update may come before
            // or after it.
            runBlocking { groups.getLatestMessage(wall.id).getOrThrow()?.reaction } == "🔥"
        }
        // The chosen swatch is stored as a hex colour string on the message.
        assertEquals("#E53935", runBlocking { groups.getLatestMessage(wall.id).getOrThrow()!!.backgroundColor })
    }

    @Test
    fun memberPostsWithPickedBackgroundImage() {
        val wall = aliceGroupWithBob()
        openWall("bob", "Hikers")
        compose.onNodeWithContentDescription("Send group message").performClick()
        compose.onNodeWithText("Add background image").performClick()
        // Writes a three-byte file into the activity's cache folder to serve as the picked image.
        val picked = File(compose.activity.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val activity = shadowOf(compose.activity)
        // Answers the picker intent Robolectric recorded with that file's URI, as the system
        // picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Remove appears once the image is attached to the draft.
        waitForText("Remove")
        compose.onNodeWithText("Send").performScrollTo().performClick()
        waitForText("Send", present = false)
        val url = runBlocking { groups.getLatestMessage(wall.id).getOrThrow()!!.backgroundImageUrl }
        // Reads the uploaded image back from its URL and compares it byte for byte with the picked
        // file.
        assertEquals(listOf<Byte>(1, 2, 3), URL(url).readBytes().toList())
    }

    @Test
    fun historyListsEveryMessage() {
        val wall = aliceGroupWithBob()
        // Sent by Bob, who is signed in after aliceGroupWithBob, before the wall opens, so only
        // the newer Second shows on the wall.
        runBlocking { listOf("First", "Second").forEach { groups.sendMessage(wall.id, it).getOrThrow() } }
        openWall("bob", "Hikers")
        waitForText("Second")
        compose.onNodeWithContentDescription("History").performClick()
        waitForText("First")
        compose.onNodeWithText("Second").assertExists()
        // Back from the history, the member's wall keeps him a member.
        compose.onNodeWithContentDescription("Back").performClick()
        // First leaving the screen shows the history closed; the wall then shows only the latest
        // message.
        waitForText("First", present = false)
        waitForText("Second")
        compose.onNodeWithContentDescription("Clear wall").assertDoesNotExist()
    }

    @Test
    fun ownerRemovesMemberWhoNoLongerSeesTheWall() {
        aliceGroupWithBob()
        openWall("alice", "Hikers")
        compose.onNodeWithContentDescription("Members").performClick()
        waitForText("Bob")
        // Only Bob's row offers removal: the owner cannot remove himself.
        compose.onNodeWithContentDescription("Remove member").performClick()
        // Bob's row disappearing confirms the removal reached the member list.
        waitForText("Bob", present = false)

        openGroupsAs("bob")
        waitForText("No groups yet. Tap + to create one!")
        // Bob's list is empty and no longer shows Hikers, so removal also took away his access.
        compose.onNodeWithText("Hikers").assertDoesNotExist()
    }
}
