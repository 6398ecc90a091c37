/*
 * Roots the graph at ComposeAppModule with modules tagged development switched on.
 */
package org.ixverel.wall.di

import org.koin.core.annotation.KoinApplication

@KoinApplication(modules = [ComposeAppModule::class], configurations = ["development"])
object DebugKoinApp
