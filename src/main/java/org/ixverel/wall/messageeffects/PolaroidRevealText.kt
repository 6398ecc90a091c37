/*
 * Shows a message on a white card as text whose color starts dark sepia and slowly shifts to the
 * caller's fontColor, with a small "developing..." caption under it that fades out. A coroutine
 * keyed on content flips two boolean states at set times. Two animated values follow those states,
 * and the layout reads the animated values. A new content string resets both states and starts the
 * timeline again.
 */
package org.ixverel.wall.messageeffects

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Starting text color; it is the first target, so the text appears in this color before the fade
 * begins.
 */
private val darkSepia = Color(0xFF2B1A0A)

@Composable
fun PolaroidRevealText(
    content: String,
    fontColor: Color,
    modifier: Modifier = Modifier
) {
    // Keyed on content so a new message gets fresh state that starts undeveloped with the caption
    // shown.
    var developed by remember(content) { mutableStateOf(false) }
    var labelVisible by remember(content) { mutableStateOf(true) }

    // Timeline from launch: at 300 ms the color tween starts and ends near 2800 ms, and at 2300 ms
    // the caption starts fading and is gone near 2900 ms.
    LaunchedEffect(content) {
        developed = false
        labelVisible = true
        delay(300)
        developed = true
        delay(2000)
        labelVisible = false
    }

    // On first composition the animated value starts at its target, darkSepia, so nothing animates
    // until developed turns true.
    val polaroidColor by animateColorAsState(
        targetValue = if (developed) fontColor else darkSepia,
        animationSpec = tween(durationMillis = 2500),
        label = "polaroidColor"
    )

    val labelAlpha by animateFloatAsState(
        targetValue = if (labelVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 600),
        label = "labelAlpha"
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(8.dp))

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = content,
                color = polaroidColor,
                style = MaterialTheme.typography.headlineMedium
            )
        }

        Spacer(Modifier.height(12.dp))

        // Fading uses alpha, not removal, so the caption keeps its space and the layout does not
        // shift when it disappears.
        Text(
            text = "developing...",
            modifier = Modifier.alpha(labelAlpha),
            color = Color(0xFF8B7355),
            fontSize = 11.sp
        )

        Spacer(Modifier.height(8.dp))
    }
}
