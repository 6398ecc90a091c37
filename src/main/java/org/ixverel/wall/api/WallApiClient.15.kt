package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.koin.core.annotation.Single

/**
 * Client for the wall API. Each call sends its request through the HTTP client and
 * turns the response into an ApiResponse.
 */
@Single
class WallApiClient(private val client: HttpClient) {

    suspend fun grantWallRecentAccess(friendId: Long): ApiResponse<Unit> {
        val response: HttpResponse = client.post("/users/wall-recent-grants/$friendId")
        if (!response.status.isSuccess()) {
            // A non-2xx reply may still carry an ApiResponse body with the server's error; only
            // when that body can't be parsed does the HTTP status description become the error
            // text.
            return try { response.body<ApiResponse<Unit>>() } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
        // On success the body is parsed without a fallback, so a malformed 2xx body throws to the
        // caller instead of becoming a failed ApiResponse.
        return response.body<ApiResponse<Unit>>()
    }

    suspend fun revokeWallRecentAccess(friendId: Long): ApiResponse<Unit> {
        // Same path as the grant call; only the HTTP method differs, DELETE revoking what POST
        // granted.
        val response: HttpResponse = client.delete("/users/wall-recent-grants/$friendId")
        if (!response.status.isSuccess()) {
            return try { response.body<ApiResponse<Unit>>() } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
        return response.body<ApiResponse<Unit>>()
    }

    suspend fun makeWallPublic(): ApiResponse<Unit> {
        val response: HttpResponse = client.post("/users/wall-public")
        if (!response.status.isSuccess()) {
            return try { response.body<ApiResponse<Unit>>() } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
        return response.body<ApiResponse<Unit>>()
    }
}
