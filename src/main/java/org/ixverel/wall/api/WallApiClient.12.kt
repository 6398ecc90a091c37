package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.LockWallRequest
import org.koin.core.annotation.Single

/**
 * Suspend calls that remove a favorite friend, lock a wall and unlock a wall,
 * each sending a request through the shared HTTP client and returning the
 * parsed API response.
 */
@Single
class WallApiClient(private val client: HttpClient) {

    suspend fun clearFavoriteFriend(): ApiResponse<Unit> {
        val response = client.delete("/users/favorite")
        // On success the body is parsed without a fallback, so a malformed success body throws to
        // the caller.
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // A failed response may still carry an ApiResponse body with the server's error; try
            // to parse it before falling back.
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                // Used when the error body is empty or not an ApiResponse, so callers always get a
                // failure result instead of an exception.
                ApiResponse(false, error = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun lockWall(targetUserId: Long, durationHours: Int): ApiResponse<Unit> {
        val response = client.post("/users/lock-wall") {
            // Duration is sent as given; no range check is made here.
            setBody(LockWallRequest(targetUserId, durationHours))
        }
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(false, error = "Request failed: ${response.status.description}")
            }
        }
    }

    /**
     * Takes no target, so which wall is unlocked is left to the server.
     */
    suspend fun unlockWall(): ApiResponse<Unit> {
        val response = client.post("/users/unlock-wall")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(false, error = "Request failed: ${response.status.description}")
            }
        }
    }
}
