/*
 * Marks a Koin module in the default configuration whose only job is to pull CommonModule into the
 * graph.
 */
package org.ixverel.wall.di

import org.koin.core.annotation.Configuration
import org.koin.core.annotation.Module

@Configuration
@Module(includes = [CommonModule::class])
class SharedModule
