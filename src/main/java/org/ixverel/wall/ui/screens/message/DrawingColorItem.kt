/*
 * Draws one round swatch for each hex string in a lazy list and rings the swatch whose parsed
 * color equals drawingState.brushColor. The list calls invoke with an index, and that string is
 * parsed once. The parsed value is used for the fill, the selection test and the click handler.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class DrawingColorItem(
    private val items: List<String>,
    private val drawingState: DrawingState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val colorHex = items[index]
        val colorInt = colorHex.parseHexColor()
        val isSelected = drawingState.brushColor == colorInt
        // Clip comes before background so the fill stays inside the circle, and the border comes
        // after so it paints over the fill. The click handler is remembered per colorInt, so it is
        // rebuilt only when this item's color changes.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(colorInt)
                .then(
                    if (isSelected) {
                        Modifier.border(3.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    } else {
                        Modifier.border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
                    },
                )
                .clickable(onClick = remember(colorInt) { SelectDrawingColorAction(drawingState, colorInt) }),
        )
    }
}
