/*
 * Registers the API base URL as a single String under the qualifier "apiBaseUrl", so consumers
 * must request it by that name.
 */
@file:JvmName("OrgIxverelWallDiDevelopmentEnvironmentConfigModuleKt")

package org.ixverel.wall.di

import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.plugin.module.dsl.buildSingle

fun DevelopmentEnvironmentConfig.module(): Module = module {
    buildSingle(String::class, named("apiBaseUrl"), {
        apiBaseUrl()
    })
}
