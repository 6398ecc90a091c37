package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.Message
import org.ixverel.wall.models.SendMessageRequest
import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance. Paths here are relative, so the injected HttpClient must
 * supply the host.
 */
@Single
class WallApiClient(private val client: HttpClient) {

    suspend fun sendMessage(request: SendMessageRequest): ApiResponse<Unit> {
        val response = client.post("/messages/send") {
            // Sending a SendMessageRequest object as the body relies on the injected client being
            // able to serialize it.
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // Error responses may still carry an ApiResponse body; otherwise fall back to the status text.
            return try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    message = "Request failed: ${response.status.description}"
                )
            }
        }
        // On a 2xx status, a body that fails to parse throws to the caller; only the error branch
        // falls back to a synthesized ApiResponse.
        val result = response.body<ApiResponse<Unit>>()
        return result
    }

    /**
     * The type allows a null Message, so callers must handle it even when the request succeeds.
     */
    suspend fun getWallMessage(): ApiResponse<Message?> {
        val url = "/messages/wall"
        val response = client.get(url)
        if (!response.status.isSuccess()) {
            // Error responses may still carry an ApiResponse body; otherwise fall back to the status text.
            return try {
                response.body<ApiResponse<Message?>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    message = "Request failed: ${response.status.description}"
                )
            }
        }
        val result = response.body<ApiResponse<Message?>>()
        return result
    }

}
