/*
 * Draws one circular swatch per lazy-list index, filled with the parsed hex color from items. A
 * swatch whose string equals the shared fontColor state gets a thick primary ring, and the others
 * get a thin outline ring. Tapping one stores its string into fontColor, so the ring moves once
 * the list recomposes.
 */
package org.ixverel.wall.ui.screens.groupwalls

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
import org.ixverel.wall.widget.parseHexColor

class FontSwatchItem(private val items: List<String>, private val fontColor: MutableState<String>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val color = items.get(index)
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(parseHexColor(color))
                .then(
                    if (color == fontColor.value) {
                        // The selection test compares raw strings, so two spellings of one color
                        // never both show as selected.
                        Modifier.border(3.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    } else {
                        Modifier.border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
                    }
                )
                .clickable(onClick = remember(color) { { fontColor.value = color } })
        )
    }
}
