/*
 * Supplies the named apiBaseUrl for the development configuration, chosen by the running platform.
 */
package org.ixverel.wall.di

import org.ixverel.wall.SERVER_PORT
import org.koin.core.annotation.Configuration
import org.koin.core.annotation.Module
import org.koin.core.annotation.Named
import org.koin.core.annotation.Single

@Module
@Configuration("development")
class DevelopmentEnvironmentConfig : EnvironmentConfig() {
    @Named("apiBaseUrl")
    @Single
    override fun apiBaseUrl(): String = when {
        platform.isSimulator -> "http://localhost:$SERVER_PORT"
        platform.isEmulator -> "http://10.0.2.2:$SERVER_PORT"
        else -> "http://192.168.1.185:$SERVER_PORT"
    }
}
