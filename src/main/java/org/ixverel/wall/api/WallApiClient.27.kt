package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.ANDROID
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.AuthResponse
import org.ixverel.wall.models.ReactionRequest
import org.ixverel.wall.models.RefreshTokenRequest
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    tokenStorage: TokenStorage
) {
    private val client = HttpClient(CIO) {
        // Install JSON serialization
        install(ContentNegotiation) {
            json(Json {
                prettyPrint = true
                // Lenient parsing and ignored unknown keys let a server that adds fields or sends
                // loose JSON still decode.
                isLenient = true
                ignoreUnknownKeys = true
                // Fields the server omits decode to their defaults instead of failing.
                explicitNulls = false
            })
        }

        // Install logging
        install(Logging) {
            logger = Logger.ANDROID
            level = LogLevel.INFO
        }

        // Install Auth for automatic bearer token handling
        install(Auth) {
            bearer {
                loadTokens {
                    val accessToken = tokenStorage.getAccessToken()
                    val refreshToken = tokenStorage.getRefreshToken()
                    // Logs only whether each token is present, never the token values.
                    println("[DEBUG_LOG] Loading tokens - Access present: ${!accessToken.isNullOrBlank()}, Refresh present: ${!refreshToken.isNullOrBlank()}")
                    // With no access token the plugin sends requests without an Authorization
                    // header; a missing refresh token becomes an empty string.
                    if (!accessToken.isNullOrBlank()) {
                        BearerTokens(accessToken, refreshToken ?: "")
                    } else {
                        null
                    }
                }

                refreshTokens {
                    val refreshToken = tokenStorage.getRefreshToken()
                    println("[DEBUG_LOG] Refreshing tokens, refresh token present: ${!refreshToken.isNullOrBlank()}")
                    if (!refreshToken.isNullOrBlank()) {
                        try {
                            // Sent through this same client; markAsRefreshTokenRequest keeps the
                            // Auth plugin from attaching a bearer token to it or starting another
                            // refresh when it fails.
                            val resp = client.post {
                                url(endpoint("api/auth/refresh"))
                                contentType(ContentType.Application.Json)
                                setBody(RefreshTokenRequest(refreshToken))
                                markAsRefreshTokenRequest()
                            }.body<ApiResponse<AuthResponse>>()

                            if (resp.success && resp.data != null) {
                                val newAccessToken = resp.data.token
                                // Save new tokens to storage
                                if (resp.data.refreshToken != null) {
                                    tokenStorage.saveTokens(newAccessToken, resp.data.refreshToken)
                                } else {
                                    tokenStorage.saveAccessToken(newAccessToken)
                                }
                                println("[DEBUG_LOG] Tokens refreshed")
                                // If the server rotates tokens it returns a new refresh token;
                                // otherwise the current one is kept, so a later refresh can still
                                // run.
                                BearerTokens(newAccessToken, resp.data.refreshToken ?: refreshToken)
                            } else null
                        } catch (e: Exception) {
                            println("[DEBUG_LOG] Refresh failed: ${e.message}")
                            null
                        }
                    } else null
                }
            }
        }

        defaultRequest {
            // Drop the User-Agent header from every request
            headers.remove(HttpHeaders.UserAgent)
        }
    }

    // Group wall reaction endpoints
    suspend fun reactToGroupWallMessage(groupId: Long, messageId: Long, emoji: String): ApiResponse<Unit> {
        // Unlike the refresh call, no JSON content type is set here.
        val response = client.post("/group-walls/$groupId/messages/$messageId/react") {
            setBody(ReactionRequest(messageId, emoji))
        }
        if (!response.status.isSuccess()) {
            // Use the server's error body if it parses, otherwise report the status
            return try {
                // Error responses are decoded as ApiResponse so the server's own failure message
                // reaches the caller.
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun removeGroupWallReaction(groupId: Long, messageId: Long): ApiResponse<Unit> {
        val response = client.delete("/group-walls/$groupId/messages/$messageId/react")
        if (!response.status.isSuccess()) {
            // Use the server's error body if it parses, otherwise report the status
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }
}
