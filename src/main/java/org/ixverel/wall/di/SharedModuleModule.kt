/*
 * Builds SharedModule's Koin module by including a newly created CommonModule module, adding no
 * definitions of its own.
 */
package org.ixverel.wall.di

import org.koin.dsl.module
import org.koin.plugin.module.dsl.includes as includeModule

fun SharedModule.module() = module(createdAtStart = false) {
    this.includeModule(org.ixverel.wall.di.CommonModule().module())
}
