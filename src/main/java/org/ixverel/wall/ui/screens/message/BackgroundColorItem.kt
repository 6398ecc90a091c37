/*
 * Draws one circular 36dp swatch for a lazy list of background colors. The hex string at index is
 * parsed into the fill. A thick primary ring marks the swatch whose string matches the current
 * value read from the shared backgroundColor state, and a thin outline marks the others. Each
 * swatch also gets a click handler built from its color.
 */
package org.ixverel.wall.ui.screens.message

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class BackgroundColorItem(
    private val items: List<String>,
    private val backgroundColor: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val color = items[index]
        val base = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(parseHexColor(color))
        // Plain String equality, so "#FFFFFF" and "#ffffff" would not match.
        val selectedBorder = if (color == currentBackgroundColor(backgroundColor)) {
            Modifier.border(3.dp, MaterialTheme.colorScheme.primary, CircleShape)
        } else {
            Modifier.border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
        }
        Box(
            modifier = base
                .then(selectedBorder)
                .clickable(onClick = remember(color) { backgroundColorClick(color, backgroundColor) }),
        )
    }
}
