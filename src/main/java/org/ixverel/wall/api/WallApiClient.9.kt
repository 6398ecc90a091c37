package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.Message
import org.koin.core.annotation.Single

/**
 * Stateless wrapper over the injected HttpClient; each call maps any HTTP status into an
 * ApiResponse instead of throwing for non-2xx.
 */
@Single
class WallApiClient(
    private val client: HttpClient
) {
    /**
     * Clear the wall
     */
    suspend fun clearWall(): ApiResponse<Unit> {
        return client.request {
            method = HttpMethod.Delete
            // Relative path, so it resolves against whatever default base URL the injected client
            // is configured with.
            url("/messages/wall")
            method = HttpMethod.Delete
        }.let { response ->
            if (response.status.isSuccess()) {
                response.body()
            } else {
                // An error status may still carry an ApiResponse body; fall back to the status text
                try {
                    response.body()
                } catch (e: Exception) {
                    ApiResponse(false, null, "Request failed: ${response.status.description}")
                }
            }
        }
    }

    /**
     * Get message history
     */
    suspend fun getHistory(): ApiResponse<List<Message>> {
        return client.request {
            url("/messages/history")
            method = HttpMethod.Get
        }.let { response ->
            if (response.status.isSuccess()) {
                // The success body is deserialized straight into ApiResponse; if the payload
                // doesn't match, the exception propagates to the caller rather than hitting the
                // fallback below.
                response.body()
            } else {
                try {
                    response.body()
                } catch (e: Exception) {
                    // The fallback only ever carries success=false and null data, so callers can't
                    // tell a server-reported error from an unparseable one except by the message
                    // text.
                    ApiResponse(false, null, "Request failed: ${response.status.description}")
                }
            }
        }
    }

    /**
     * Get sent messages
     */
    suspend fun getSentMessages(): ApiResponse<List<Message>> {
        return client.request {
            url("/messages/sent")
            method = HttpMethod.Get
        }.let { response ->
            if (response.status.isSuccess()) {
                response.body()
            } else {
                try {
                    response.body()
                } catch (e: Exception) {
                    ApiResponse(false, null, "Request failed: ${response.status.description}")
                }
            }
        }
    }

}
