/*
 * Shows one theme from the list as a filter chip, labelled by themeLabel. The chip is selected
 * when the current value read from selectedTheme equals that theme.
 */
package org.ixverel.wall.ui.screens.message

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ThemeItem(
    private val items: List<String>,
    private val selectedTheme: MutableState<String>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val theme = items[index]
        FilterChip(
            selected = currentTheme(selectedTheme) == theme,
            onClick = remember(theme) { themeClick(theme, selectedTheme) },
            label = themeLabel(theme),
        )
    }
}
