/*
 * Exercises the send flow through the real MainActivity against the stub server from
 * StubServerRule, then checks what each recipient's wall holds on that server. composeTo builds
 * the social graph through FriendRepository, signs alice in, recreates the activity and ticks the
 * recipients on SendMessageScreen. Each test then sets content on ComposeMessageScreen and calls
 * sendAndReadWallOf. That helper presses Send, waits for Home, and reads every recipient's newest
 * wall message through MessageRepository. The two helpers must run in that order, since
 * sendAndReadWallOf expects the compose screen to be open.
 */
package org.ixverel.wall.ui.screens.message

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.ixverel.wall.MainActivity
import org.ixverel.wall.StubServerRule
import org.ixverel.wall.models.Message
import org.ixverel.wall.repository.FriendRepository
import org.ixverel.wall.repository.MessageRepository
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Sending a wall message: pick friends on SendMessageScreen, compose and send on ComposeMessageScreen. */
@RunWith(AndroidJUnit4::class)
class SendWallMessageTest {
    /**
     * Order 0 makes the server rule the outer one, so the server is up before the activity
     * launches and is torn down after it.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** Signs in as alice, befriended by [friends], and opens the compose screen for them. */
    private fun composeTo(vararg friends: String) {
        val alice = server.register("alice")
        val repo = server.get<FriendRepository>()
        // Each friend is registered and then sends a request to alice, so alice ends up with one
        // pending request per friend, all accepted below.
        friends.forEach { server.register(it); runBlocking { repo.sendFriendRequest(alice.id).getOrThrow() } }
        server.login("alice")
        // getOrThrow turns any failed call into a test failure rather than a silent skip.
        runBlocking { repo.getFriendRequests().getOrThrow().forEach { repo.acceptFriendRequest(it.requestId).getOrThrow() } }
        // Recreating runs the activity again now that alice is signed in and has her friends.
        compose.activityRule.scenario.recreate()
        compose.onNodeWithContentDescription("Send message").performClick()
        friends.forEach { name ->
            val label = name.replaceFirstChar { it.uppercase() }
            // The friend list fills in after the screen opens, so the click waits up to 10 s for
            // the label to appear.
            compose.waitUntil(10_000) { compose.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(label).performClick()
        }
        compose.onNodeWithContentDescription("Next").performClick()
        compose.waitForIdle()
    }

    /** Sends, waits for the screen to hand back to Home, and returns each of [users]' wall messages. */
    private fun sendAndReadWallOf(vararg users: String): List<Message> {
        // The Send button may lie below the visible area of the compose screen.
        compose.onNodeWithText("Send").performScrollTo().performClick()
        // Home is recognised by its "Send message" button coming back, the same button composeTo
        // clicked to start.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Send message")).fetchSemanticsNodes().isNotEmpty() }
        // Logs in as each user in turn; `!!` fails the test if that user's wall is empty. The last
        // user named stays signed in.
        return users.map { server.login(it); runBlocking { server.get<MessageRepository>().getWallMessage().getOrThrow()!! } }
    }

    @Test
    fun textWithColourAndEffectReachesEveryChosenFriend() {
        composeTo("bob", "carol")
        compose.onNode(hasSetTextAction()).performTextInput("Hello wall")
        // The third swatch (index 2) is the one whose colour #E53935 is asserted below.
        compose.onNodeWithTag("backgroundColors").performScrollTo().onChildren()[2].performClick()
        // The theme row is scrolled into view before its "Flipboard" entry can be clicked.
        compose.onNode(hasAnyChild(hasText("Flipboard"))).performScrollTo()
        compose.onNodeWithText("Flipboard").performClick()

        sendAndReadWallOf("bob", "carol").forEach { message ->
            assertEquals("Hello wall", message.content)
            assertEquals("#E53935", message.backgroundColor)
            // The label "Flipboard" is sent as the lowercase theme id.
            assertEquals("flipboard", message.theme)
        }
    }

    @Test
    fun drawingIsSentAsDrawContent() {
        composeTo("bob")
        compose.onNodeWithText("Draw").performClick()
        compose.onNodeWithTag("drawingCanvas").performTouchInput { swipe(Offset(20f, 20f), Offset(200f, 120f)) }
        // Two separate swipes give two strokes, which the content joins with "|".
        compose.onNodeWithTag("drawingCanvas").performTouchInput { swipe(Offset(30f, 150f), Offset(250f, 40f)) }

        val content = sendAndReadWallOf("bob").single().content!!
        val strokes = content.removePrefix("draw:").split("|")
        assertTrue(content, content.startsWith("draw:") && strokes.size == 2)
        // A stroke such as "#FFFFFF:8:20,20;200,120" holds a colour, a width, then two or more x,y
        // points joined by ";". Coordinates may be negative.
        strokes.forEach { assertTrue(it, Regex("#FFFFFF:[0-9.]+:-?\\d+,-?\\d+(;-?\\d+,-?\\d+)+").matches(it)) }
    }

    @Test
    fun pickedBackgroundImageIsUploadedAndSent() {
        composeTo("bob")
        val png = File.createTempFile("background", ".png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        compose.onNodeWithText("Image").performScrollTo().performClick()
        val activity = shadowOf(compose.activity)
        // The shadow records the picker intent instead of opening another app. The test answers it
        // with the file Uri as if the user had chosen it.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The send only goes ahead once the picked image shows as the "Background image" preview.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Background image")).fetchSemanticsNodes().isNotEmpty() }

        val url = sendAndReadWallOf("bob").single().backgroundImageUrl!!
        // Fetching the stored URL and comparing bytes proves the upload reached the server
        // unchanged.
        assertArrayEquals(png.readBytes(), URL(url).readBytes())
    }

    @Test
    fun cameraPhotoIsUploadedAndSent() {
        composeTo("bob")
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        compose.onNodeWithContentDescription("Take photo").performScrollTo().performClick()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The photo is written into cacheDir under the output Uri's last path segment, where the
        // app reads it after capture.
        File(compose.activity.cacheDir, output.lastPathSegment!!).writeBytes(jpeg)
        // The result carries no data, so the app has to take the photo from the output file rather
        // than from the returned Intent.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent())
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Background image")).fetchSemanticsNodes().isNotEmpty() }

        assertArrayEquals(jpeg, URL(sendAndReadWallOf("bob").single().backgroundImageUrl!!).readBytes())
    }
}
