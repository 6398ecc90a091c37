/*
 * Hidden hint naming TokenStorage1 as the type that CommonModule's tokenStorage1 definition
 * provides; its body throws IllegalStateException.
 */
package org.koin.plugin.hints

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun moduledef_org_ixverel_wall_di_CommonModule__tokenStorage1(contributed: org.ixverel.wall.storage.TokenStorage1) {
    error("Stub!")
}
