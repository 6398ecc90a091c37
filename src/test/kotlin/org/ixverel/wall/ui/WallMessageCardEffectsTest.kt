package org.ixverel.wall.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.ixverel.wall.MainActivity
import org.ixverel.wall.StubServerRule
import org.ixverel.wall.messageeffects.MessageEffect
import org.ixverel.wall.ui.components.WallMessageCard
import org.ixverel.wall.ui.model.WallMessageUiState
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallMessageCardEffectsTest {
    /**
     * As the outer rule, the stub server is up before MainActivity launches and stops only after
     * it has finished.
     */
    @get:Rule(order = 0) val server = StubServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** Runs each text theme, and each drawing theme on a drawing, for 5 s of frames in the card, drawn. */
    @Test
    fun everyThemeRunsInTheCard() {
        val text = WallMessageUiState(1, "Hello", "#000000", "#FFFFFF", null, senderDisplayName = "Bob",
            senderProfileImageUrl = null, createdAt = 0, reaction = null)
        // One red stroke: colour, a number, then three x,y points.
        val drawing = text.copy(content = "draw:#FF0000:8:0,0;50,50;100,20")
        // Held in Compose state, so assigning a new message recomposes the card set up once below.
        var message by mutableStateOf(text)
        // The rule's setContent refuses an activity that has content; the activity's own call replaces it.
        compose.activityRule.scenario.onActivity { it.setContent { WallMessageCard(message, onLongClick = {}) } }
        // The clock moves only through advanceTimeBy, so each theme gets exactly 10 × 500 ms = 5 s
        // of frames.
        compose.mainClock.autoAdvance = false
        val view = compose.activity.window.decorView
        // Bitmap.createBitmap throws on a zero width or height, so the window must already be laid
        // out here.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        (MessageEffect.all.map { text.copy(theme = it) } + MessageEffect.drawing.map { drawing.copy(theme = it) }).forEach {
            message = it
            compose.waitForIdle()
            // Drawing the window runs the effects' draw code, which frames alone do not here.
            repeat(10) {
                compose.mainClock.advanceTimeBy(500)
                view.draw(Canvas(bitmap))
            }
            compose.onNodeWithText("from Bob").assertExists()
        }
    }
}
