/*
 * Hint functions, marked by their deprecation message as internal to the Koin compiler plugin,
 * that list what the CommonModule component scan contributes. There is one function name per kind,
 * single or viewmodel, overloaded on the contributed type. Level HIDDEN keeps Kotlin source from
 * resolving or calling them, and the empty bodies do nothing, so the signatures alone carry the
 * data. Any parameters after contributed, numbered binding0 onward, name further types the
 * contribution is bound to.
 */
package org.koin.plugin.hints

/**
 * DriverFactory is the only single here with an extra binding, KoinComponent; the other singles
 * take just the contributed type.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(
  contributed: org.ixverel.wall.db.DriverFactory, binding0: org.koin.core.component.KoinComponent) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(contributed: org.ixverel.wall.api.WallApiClient) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(contributed: org.ixverel.wall.repository.AuthRepository) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(contributed: org.ixverel.wall.repository.FriendRepository) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(contributed: org.ixverel.wall.repository.FeedRepository) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(contributed: org.ixverel.wall.repository.GroupWallRepository) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(contributed: org.ixverel.wall.repository.MessageRepository) {
}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_single(contributed: org.ixverel.wall.repository.UserRepository) {
}

/**
 * WidgetViewModel is the only viewmodel hint in this module, and it is bound both as ViewModel and
 * as KoinComponent.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_org_ixverel_wall_di_CommonModule_viewmodel(
  contributed: org.ixverel.wall.viewmodel.WidgetViewModel, binding0: androidx.lifecycle.ViewModel, binding1: org.koin.core.component.KoinComponent) {
}
