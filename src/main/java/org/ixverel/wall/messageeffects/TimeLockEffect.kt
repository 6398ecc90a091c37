/*
 * Hides a message behind a three-second countdown, then fades and slides the text into view. Three
 * state values keyed on content drive it. A coroutine in LaunchedEffect ticks the count down and
 * flips the two visibility flags in a fixed order. The layout reads those values, animating the
 * number with AnimatedContent and the text with two float animations. A new content string resets
 * the state and restarts the sequence.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun TimeLockEffect(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier,
) {
    // Starts at 3 so the first number shows at once; remember(content) also resets it when the
    // message changes.
    var count by remember(content) { mutableIntStateOf(3) }
    var showContent by remember(content) { mutableStateOf(false) }
    var showCount by remember(content) { mutableStateOf(true) }

    // Timeline: three 1000 ms ticks, a 300 ms pause, hiding the number, a 200 ms gap, then showing
    // the text, so the reveal starts about 3.5 s in.
    LaunchedEffect(content) {
        // Reset on new content
        count = 3
        showContent = false
        showCount = true

        // Countdown 3 → 2 → 1
        repeat(3) {
            delay(1000)
            // After the third tick count is 0, and the AnimatedContent body draws nothing for 0
            // even while showCount is still true.
            count--
        }

        // Brief pause before revealing
        delay(300)
        // Since count is already 0 here, this makes the outer condition false and removes the
        // countdown from composition.
        showCount = false
        delay(200)
        showContent = true
    }

    val contentAlpha by animateFloatAsState(
        targetValue = if (showContent) 1f else 0f,
        animationSpec = tween(600),
        label = "contentAlpha",
    )

    // Runs from 1 to 0, scaling the 40 dp top padding below; halfway through, the text sits 20 dp
    // lower.
    val contentOffset by animateFloatAsState(
        targetValue = if (showContent) 0f else 1f,
        animationSpec = tween(600),
        label = "contentOffset",
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Countdown number
        if (showCount || count > 0) {
            // The inner check lets an outgoing number keep its scale-out while a 0 target or a
            // hidden count renders blank.
            AnimatedContent(
                targetState = count,
                transitionSpec = {
                    (scaleIn(
                        animationSpec = tween(300),
                        initialScale = 1.4f,
                    ) + fadeIn(animationSpec = tween(300))) togetherWith
                            (scaleOut(
                                animationSpec = tween(300),
                                targetScale = 0.6f,
                            ) + fadeOut(animationSpec = tween(300)))
                },
                label = "countdown",
            ) { targetCount ->
                if (targetCount > 0 && showCount) {
                    Text(
                        text = targetCount.toString(),
                        style = MaterialTheme.typography.displayLarge,
                        color = Color(0xFFFF4444),
                    )
                }
            }
        }

        // Revealed content — slides up from below
        if (contentAlpha > 0f) {
            // Composed only once alpha rises above 0, so the hidden text takes no space.
            Text(
                text = content,
                modifier = Modifier
                    .alpha(contentAlpha)
                    .padding(top = 40.dp * contentOffset)
                    .padding(horizontal = 16.dp),
                style = MaterialTheme.typography.headlineMedium,
                color = fontColor,
            )
        }
    }
}
