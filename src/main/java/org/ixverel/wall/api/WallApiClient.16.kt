package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.Message
import org.ixverel.wall.models.WallFeed
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    _client: HttpClient,
) {
    private val client = _client


    suspend fun makeWallPrivate(): ApiResponse<Unit> {
        val response = client.delete("/users/wall-public")
        if (!response.status.isSuccess()) {
            // Error responses may still carry an ApiResponse body; try to decode it so the
            // server's own message reaches the caller.
            return try {
                response.body()
            } catch (e: Exception) {
                // Reached when the error body cannot be decoded as ApiResponse, so a failure
                // result is built from the HTTP status text instead of throwing.
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        // On success the body is decoded without a fallback, so a malformed body throws to the
        // caller.
        return response.body()
    }

    /**
     * friendId is inserted into the path as is; any Long, including negative values, is sent
     * unchanged.
     */
    suspend fun getFriendWallHistory(friendId: Long): ApiResponse<List<Message>> {
        val response = client.get("/messages/history/$friendId")
        if (!response.status.isSuccess()) {
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun getFeeds(): ApiResponse<List<WallFeed>> {
        val response = client.get("/feeds")
        if (!response.status.isSuccess()) {
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }
}
