package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.SetFavoriteRequest
import org.koin.core.annotation.Single

// Calls to the wall server that turn its reply into an ApiResponse. On a non-success
// status the server's body is used if it can be read; otherwise a failure response
// carrying the status description is returned.
@Single
class WallApiClient(private val client: HttpClient) {

    suspend fun removeReaction(messageId: Long): ApiResponse<Unit> {
        val response = client.delete("/messages/$messageId/react")
        if (!response.status.isSuccess()) {
            // A non-success reply may still carry an ApiResponse body from the server; that is
            // preferred so its own error text reaches the caller.
            return try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                // Reached when the error body is missing or not an ApiResponse, so the caller
                // still gets a failure value instead of an exception.
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun setFavoriteFriend(friendId: Long): ApiResponse<Unit> {
        val response = client.post("/users/favorite") {
            // The friend id travels in the request body, not the path, unlike removeReaction.
            setBody(SetFavoriteRequest(friendId))
        }
        if (!response.status.isSuccess()) {
            return try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

}
