/*
 * Roots the graph at SharedModule alone, with no configuration enabled.
 */
package org.ixverel.wall.di

import org.koin.core.annotation.KoinApplication

@KoinApplication(modules = [SharedModule::class])
object KoinApp
