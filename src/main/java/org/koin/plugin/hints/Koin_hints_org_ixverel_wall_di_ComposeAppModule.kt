/*
 * Hidden hint functions, internal to the Koin compiler plugin by their deprecation message, that
 * list the view models the ComposeAppModule component scan contributes. Every overload has the
 * same name and takes the view model as contributed plus ViewModel as binding0, so only the first
 * parameter type tells them apart. They appear in alphabetical order of fully qualified name.
 * Unlike CommonModule's WidgetViewModel, none of them carries a KoinComponent binding. Level
 * HIDDEN keeps Kotlin source from calling them, and the empty bodies do nothing at run time.
 */
package org.koin.plugin.hints

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.auth.AuthViewModel, binding0: androidx.lifecycle.ViewModel) {
}

/**
 * The next three overloads cover the view models in the friends screen package: FeedsViewModel,
 * FriendWallHistoryViewModel and FriendsViewModel.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.friends.FeedsViewModel, binding0: androidx.lifecycle.ViewModel) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.friends.FriendWallHistoryViewModel, binding0: androidx.lifecycle.ViewModel) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.friends.FriendsViewModel, binding0: androidx.lifecycle.ViewModel) {
}

/**
 * The three groupwalls view models follow, kept in type-name order: CreateGroupWallViewModel,
 * GroupWallDetailViewModel and GroupWallsViewModel.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.groupwalls.CreateGroupWallViewModel, binding0: androidx.lifecycle.ViewModel) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.groupwalls.GroupWallDetailViewModel, binding0: androidx.lifecycle.ViewModel) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.groupwalls.GroupWallsViewModel, binding0: androidx.lifecycle.ViewModel) {
}

/**
 * The history, home, message and profile view models each come from their own screen package, with
 * one overload apiece.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.history.HistoryViewModel, binding0: androidx.lifecycle.ViewModel) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.home.HomeViewModel, binding0: androidx.lifecycle.ViewModel) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.message.SendMessageViewModel, binding0: androidx.lifecycle.ViewModel) {
}

/**
 * ProfileViewModel closes the list, which makes eleven overloads in this file.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_ComposeAppModule_viewmodel(
  contributed: org.ixverel.wall.ui.screens.profile.ProfileViewModel, binding0: androidx.lifecycle.ViewModel) {
}
