package org.ixverel.wall

import androidx.compose.runtime.Composable
import org.ixverel.wall.repository.AuthRepository
import org.ixverel.wall.ui.navigation.WallNavGraph
import org.koin.compose.koinInject

/**
 * Joins the app's root to the navigation graph with the repository Koin holds.
 */
@Composable
fun AppRootNavigation() {
    // The repository comes from Koin, so whatever hosts the root passes nothing in.
    val authRepository: AuthRepository = koinInject()
    WallNavGraph(authRepository)
}
