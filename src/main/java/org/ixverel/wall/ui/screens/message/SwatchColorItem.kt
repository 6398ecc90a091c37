/*
 * Draws one round swatch for each hex string in a lazy list and rings the one equal to
 * backgroundColor's current value. Its click runs a SelectColorAction over that same state.
 * Selection is tested on the raw strings rather than on parsed colors.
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

internal class SwatchColorItem(
    private val items: List<String>,
    private val backgroundColor: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val colorHex = items[index]
        // Reading backgroundColor.value during composition ties this item to that state, so a
        // change recomposes it. The handler is remembered per colorHex and kept until the item's
        // string changes.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(colorHex.parseHexColor())
                .then(
                    if (colorHex == backgroundColor.value) {
                        // Reached only on an exact string match, so spellings that differ in any
                        // character never ring, even if they parse to equal colors.
                        Modifier.border(3.dp, MaterialTheme.colorScheme.primary, CircleShape)
                    } else {
                        Modifier.border(1.dp, MaterialTheme.colorScheme.outline, CircleShape)
                    },
                )
                .clickable(onClick = remember(colorHex) { SelectColorAction(colorHex, backgroundColor) }),
        )
    }
}
