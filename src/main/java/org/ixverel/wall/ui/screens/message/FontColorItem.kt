/*
 * Renders a font-color choice as a round 36dp swatch filled with the parsed hex color. The swatch
 * is ringed 3dp in the primary color when its string equals the current font color read from
 * fontColor, and 1dp in the outline color otherwise. A click handler is built per color.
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

internal class FontColorItem(
    private val items: List<String>,
    private val fontColor: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Requires 0 <= index < items.size.
        val color = items[index]
        val base = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(parseHexColor(color))
        // Exact, case-sensitive string comparison.
        val selectedBorder = if (color == currentFontColor(fontColor)) {
            Modifier.border(3.dp, MaterialTheme.colorScheme.primary, CircleShape)
        } else {
            Modifier.border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
        }
        Box(
            modifier = base
                .then(selectedBorder)
                .clickable(onClick = remember(color) { fontColorClick(color, fontColor) }),
        )
    }
}
