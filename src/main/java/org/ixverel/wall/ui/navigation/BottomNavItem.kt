package org.ixverel.wall.ui.navigation

import androidx.compose.runtime.Composable

/**
 * Data model for a single bottom navigation bar item.
 *
 * [icon] is a [Composable] slot that renders the item's icon, so the caller
 * wraps the icon itself: `icon = { Icon(Icons.Default.Home, null) }`.
 */
data class BottomNavItem(
    val label: String,
    val icon: @Composable () -> Unit,
    val screen: Screen,
)
