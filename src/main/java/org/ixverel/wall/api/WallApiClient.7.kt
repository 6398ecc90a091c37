package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.FriendRequest
import org.koin.core.annotation.Single

/**
 * Every call returns an ApiResponse for any HTTP status; only a failed body decode on a non-2xx
 * status is turned into success = false with the status description as the error.
 */
@Single
class WallApiClient(private val client: HttpClient) {

    /**
     * Relative paths depend on the injected HttpClient supplying the base URL.
     */
    suspend fun getFriendRequests(): ApiResponse<List<FriendRequest>> {
        return client.get("/friends/requests").let { httpResponse ->
            if (!httpResponse.status.isSuccess()) {
                // Error responses may still carry an ApiResponse body; otherwise fall back to the status text.
                try {
                    httpResponse.body<ApiResponse<List<FriendRequest>>>()
                } catch (e: Exception) {
                    ApiResponse(
                        success = false,
                        error = "Request failed: ${httpResponse.status.description}"
                    )
                }
            } else {
                // On success the body is decoded without a fallback, so a 2xx response whose body
                // is not an ApiResponse throws to the caller instead of becoming a failed
                // ApiResponse.
                httpResponse.body<ApiResponse<List<FriendRequest>>>()
            }
        }
    }

    suspend fun sendFriendRequest(userId: Long): ApiResponse<Unit> {
        // The userId is placed directly in the path.
        return client.post("/friends/request/$userId") {
            method = HttpMethod.Post
        }.let { httpResponse ->
            if (!httpResponse.status.isSuccess()) {
                try {
                    httpResponse.body<ApiResponse<Unit>>()
                } catch (e: Exception) {
                    ApiResponse(
                        success = false,
                        error = "Request failed: ${httpResponse.status.description}"
                    )
                }
            } else {
                httpResponse.body<ApiResponse<Unit>>()
            }
        }
    }

    suspend fun acceptFriendRequest(requestId: Long): ApiResponse<Unit> {
        // Takes the id of a friend request, not a user id.
        return client.post("/friends/accept/$requestId") {
            method = HttpMethod.Post
        }.let { httpResponse ->
            if (!httpResponse.status.isSuccess()) {
                try {
                    httpResponse.body<ApiResponse<Unit>>()
                } catch (e: Exception) {
                    ApiResponse(
                        success = false,
                        error = "Request failed: ${httpResponse.status.description}"
                    )
                }
            } else {
                httpResponse.body<ApiResponse<Unit>>()
            }
        }
    }

}
