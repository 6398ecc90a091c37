package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.ReactionRequest
import org.koin.core.annotation.Single

/**
 * Relative paths like "/messages/$id" only resolve if the injected HttpClient has a default base
 * URL configured.
 */
@Single
class WallApiClient(
    private val client: HttpClient
) {
    suspend fun deleteMessage(id: Long): ApiResponse<Unit> {
        val response = client.delete("/messages/$id")
        if (response.status.isSuccess()) {
            // On success a body that doesn't parse as ApiResponse throws to the caller; only the
            // error branch falls back.
            return response.body<ApiResponse<Unit>>()
        }
        // An error response may still carry an ApiResponse body; otherwise report the HTTP status.
        return try {
            response.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                error = "Request failed: ${response.status.description}"
            )
        }
    }

    suspend fun reactToMessage(messageId: Long, emoji: String) : ApiResponse<Unit> {
        val response = client.post("/messages/$messageId/react") {
            // The message id goes both in the path and in the body.
            setBody(ReactionRequest(messageId, emoji))
        }
        if (response.status.isSuccess()) {
            return response.body<ApiResponse<Unit>>()
        }
        // An error response may still carry an ApiResponse body; otherwise report the HTTP status.
        return try {
            response.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            // The status description, not the body text, becomes the error message; a non-JSON
            // error body is dropped.
            ApiResponse(
                success = false,
                error = "Request failed: ${response.status.description}"
            )
        }
    }

}
