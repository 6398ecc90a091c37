/*
 * Extends SharedModule with annotated classes found under the ui package.
 */
package org.ixverel.wall.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module(includes = [SharedModule::class])
@ComponentScan("org.ixverel.wall.ui")
class ComposeAppModule
