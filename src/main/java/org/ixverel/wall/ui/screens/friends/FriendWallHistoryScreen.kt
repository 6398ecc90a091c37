package org.ixverel.wall.ui.screens.friends

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Back navigation arrow icon for the friend wall history top bar.
 */
@Composable
internal fun backIcon() {
    // The AutoMirrored variant flips the arrow in right-to-left layouts so it still points toward
    // the back direction; "Back" is the description read by screen readers.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}
