/*
 * Builds the Koin module for the production configuration; it registers no definitions itself.
 */
package org.ixverel.wall.di

import org.koin.dsl.module

fun ProductionEnvironmentConfig.module() = module(createdAtStart = false) {}
