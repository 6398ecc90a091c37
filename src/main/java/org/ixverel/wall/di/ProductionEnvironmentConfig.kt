/*
 * Supplies the production API base URL under the name apiBaseUrl, active only when the production
 * configuration is loaded.
 */
package org.ixverel.wall.di

import org.koin.core.annotation.Configuration
import org.koin.core.annotation.Module
import org.koin.core.annotation.Named

@Configuration("production")
@Module
class ProductionEnvironmentConfig : EnvironmentConfig() {
    @Named("apiBaseUrl")
    override fun apiBaseUrl(): String = "https://wall-production-152b.up.railway.app"
}
