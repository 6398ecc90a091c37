package org.ixverel.wall

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (surefire runs it only when named): the stand-in server on
 * localhost at SERVER_PORT, then the app as a phone starts it (WallApplication from the manifest,
 * then MainActivity, on a fresh install). Prints the texts on the first screen once it settles and
 * saves a screenshot to target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * onboardingSeen = false shows the first-launch screen; the fixed port keeps the printed base
     * URL reachable.
     */
    @get:Rule(order = 0) val server = StubServerRule(onboardingSeen = false, port = SERVER_PORT)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        // The unmerged tree lists texts inside merged nodes, such as button labels, each on its
        // own.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Wall is running against ${server.server.baseUrl}. First screen:")
        texts.forEach { println("  $it") }
        val view = compose.activity.window.decorView
        // Draws the decor view into a bitmap; the NATIVE graphics mode above is what makes this
        // draw real pixels.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Relative to the working directory the tests run in.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }
}
