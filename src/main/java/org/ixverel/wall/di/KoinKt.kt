/*
 * Starts Koin from an explicit module list and builds the Ktor client that CommonModule registers.
 * Every request gets JSON content negotiation, a default base URL, a JSON content type and, when a
 * token is stored, a bearer header, and non-2xx responses throw.
 */
package org.ixverel.wall.di

import co.touchlab.kermit.Logger as KermitLogger
import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.header
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.ixverel.wall.storage.TokenStorage
import org.koin.core.KoinApplication
import org.koin.dsl.includes
import org.koin.plugin.module.dsl.startKoinWith

/**
 * Loads both environment configs and all shared modules directly, then applies the caller's extra
 * declaration inside the same start.
 */
fun initKoin(
    enableNetworkLogs: Boolean = false,
    appDeclaration: (KoinApplication.() -> Unit)? = null
) = startKoinWith(
    modules = listOf(
        NativeModule().module(),
        CommonModule().module(),
        DevelopmentEnvironmentConfig().module(),
        ProductionEnvironmentConfig().module(),
        SharedModule().module(),
    )
) {
    includes(appDeclaration)
}

/**
 * This zero-argument overload delegates with the defaults: logs off and no extra declaration.
 */
fun initKoin(): KoinApplication = initKoin(enableNetworkLogs = false)

internal fun createHttpClient(
    httpClientEngine: HttpClientEngine,
    json: Json,
    enableNetworkLogs: Boolean,
    tokenStorage: TokenStorage
): HttpClient {
    return HttpClient(httpClientEngine) {
        install(ContentNegotiation) {
            json(json)
        }

        // Full logs include headers and bodies, sent to Kermit at debug level under the Ktor tag.
        if (enableNetworkLogs) install(Logging) {
            logger = object: Logger {
                override fun log(message: String) {
                    KermitLogger.d(message, tag = "Ktor")
                }
            }
            level = LogLevel.ALL
            // Keep the bearer token out of the logs
            sanitizeHeader { header -> header == HttpHeaders.Authorization }
        }

        // This runs whether or not enableNetworkLogs is set, logging the host and status of each
        // response.
        install(ResponseObserver) {
            onResponse { response ->
                KermitLogger.d("ktor Http Request Host: ${response.request.url.host}")
                KermitLogger.d("ktor Http Status: ${response.status.value}")
            }
        }

        defaultRequest {
            // The base URL comes from defaultBaseUrl and ignores the named apiBaseUrl binding.
            url(defaultBaseUrl())
            contentType(ContentType.Application.Json)
            // This is evaluated per request, so a token stored after the client is built is sent.
            // A null token adds no header.
            tokenStorage.getToken()?.let { header(HttpHeaders.Authorization, "Bearer $it") }
        }

        // Makes non-2xx statuses throw a ResponseException instead of returning the response.
        expectSuccess = true
    }
}

/** Base URL of the backend: the wall.apiBaseUrl setting (a JVM system property), else the deployed one. */
private fun defaultBaseUrl(): String {
    return System.getProperty("wall.apiBaseUrl") ?: "https://wall-api.example"
}
