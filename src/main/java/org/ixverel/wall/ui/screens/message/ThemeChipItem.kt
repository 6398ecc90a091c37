/*
 * Renders one FilterChip for each category name in a lazy list, selected when the name equals
 * selectedTheme's value exactly. Clicking runs a SelectThemeAction over that name and state.
 */
package org.ixverel.wall.ui.screens.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ThemeChipItem(
    private val items: List<String>,
    private val selectedTheme: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val categoryName = items[index]
        val isSelected = selectedTheme.value == categoryName
        // The onClick handler is remembered per category name, so recomposition reuses it.
        FilterChip(
            selected = isSelected,
            onClick = remember(categoryName) { SelectThemeAction(categoryName, selectedTheme) },
            label = { ThemeChipLabel(categoryName) },
        )
    }
}
