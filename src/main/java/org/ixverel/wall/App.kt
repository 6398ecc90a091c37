/*
 * Root composable that wraps the root navigation in the app theme.
 */
package org.ixverel.wall

import androidx.compose.runtime.Composable
import org.ixverel.wall.ui.theme.WallTheme

@Composable
fun App() {
    WallTheme {
        AppRootNavigation()
    }
}
