/*
 * Wraps any composable content in a blur that a tap removes and a second tap restores, with the
 * radius animated between 10.dp and 0.dp. The flag lives in remembered local state, so each call
 * site keeps its own and resets to blurred when it leaves composition. A preview shows two small
 * icons inside the wrapper.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

// Shows the content blurred; each tap toggles between blurred and revealed.
@Composable
fun SecretRevealContainer(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Starts false, so content is blurred on first composition; plain remember keeps it only while
    // this call stays in composition.
    var revealed by remember { mutableStateOf(false) }

    // Recomputed on every recomposition; flipping revealed mid-animation retargets from the
    // current radius, so a quick double tap reverses smoothly instead of jumping to 10.dp or 0.dp.
    val blurRadius by animateDpAsState(
        targetValue = if (revealed) 0.dp else 10.dp,
        animationSpec = tween(250),
        label = "secretBlur"
    )

    // Blur and click cover the whole Box, children included; indication = null suppresses the
    // ripple so the only tap feedback is the blur change.
    Box(
        modifier = modifier
            .blur(radius = blurRadius)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { revealed = !revealed }
            )
    ) {
        // Content gets no reveal flag, so it cannot tell whether it is currently visible.
        content()
    }
}

/**
 * Renders the blurred starting state in both light and dark themes.
 */
@PreviewLightDark
@Composable
private fun SecretRevealContainerPreview() {
    SecretRevealContainer(
        content = {
            // De inhoudslaag
            androidx.compose.foundation.layout.Box(
                modifier = androidx.compose.ui.Modifier
                    .padding(20.dp)
                    .fillMaxWidth()
                    .height(150.dp)
                    .alpha(0.8F),
                content = {
                    androidx.compose.material3.Icon(
                        painter = painterResource(org.ixverel.wall.R.drawable.done_24px),
                        contentDescription = null,
                        modifier = androidx.compose.ui.Modifier
                            .padding(20.dp)
                            .size(15.dp)
                            .align(Alignment.TopEnd),
                    )
                    androidx.compose.material3.Icon(
                        painter = painterResource(org.ixverel.wall.R.drawable.done_24px),
                        contentDescription = null,
                        modifier = androidx.compose.ui.Modifier
                            .padding(20.dp)
                            .size(15.dp)
                            .align(Alignment.BottomStart),
                    )
                }
            )
        }
    )
}
