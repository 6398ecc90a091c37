/*
 * Declares the Koin application that loads the production configuration together with
 * ComposeAppModule.
 */
package org.ixverel.wall.di

import org.koin.core.annotation.KoinApplication

@KoinApplication(
    configurations = ["production"],
    modules = [ComposeAppModule::class],
)
object ProductionKoinApp
