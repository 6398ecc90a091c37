/*
 * Declares app-wide singletons, pulls in NativeModule and scans the whole package for annotated
 * classes. The HTTP client is built from the engine, the shared Json and TokenStorage, while
 * TokenStorage1 gets a DataStore plus the single coroutine scope made here.
 */
package org.ixverel.wall.di

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.json.Json
import org.ixverel.wall.storage.TokenStorage
import org.ixverel.wall.storage.TokenStorage1
import org.ixverel.wall.storage.createDataStore
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single

@Module(includes = [NativeModule::class])
@ComponentScan("org.ixverel.wall")
class CommonModule {

    @Single
    fun json(): Json {
        // Lenient parsing plus ignoreUnknownKeys lets responses with extra fields decode instead
        // of throwing.
        return Json {
            isLenient = true
            ignoreUnknownKeys = true
        }
    }

    @Single
    fun tokenStorage(): TokenStorage = TokenStorage()

    @Single
    fun tokenStorage1(contextWrapper: ContextWrapper, scope: CoroutineScope) =
        TokenStorage1(contextWrapper.createDataStore(), scope)

    @Single
    fun httpClient(
        httpClientEngine: HttpClientEngine,
        json: Json,
        tokenStorage: TokenStorage,
    ): HttpClient {
        return createHttpClient(
            httpClientEngine = httpClientEngine,
            json = json,
            enableNetworkLogs = true,
            tokenStorage = tokenStorage
        )
    }

    @Single
    fun dispatcher(): CoroutineScope {
        // SupervisorJob keeps one failed child from cancelling the rest, and nothing here cancels
        // the scope.
        return CoroutineScope(Dispatchers.Default + SupervisorJob())
    }
}
