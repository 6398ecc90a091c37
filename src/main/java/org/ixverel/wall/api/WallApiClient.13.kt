package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.koin.core.annotation.Single

/**
 * Koin registers one shared instance; all calls go through the injected HttpClient, whose
 * configuration must resolve these relative paths against a base URL.
 */
@Single
class WallApiClient(private val client: HttpClient) {

    suspend fun getMyWallHistoryGrants(): ApiResponse<List<Long>> {
        val response = client.get("/users/wall-history-grants")
        if (response.status.isSuccess()) {
            // Success bodies are deserialized without a try; a malformed success body throws to
            // the caller instead of becoming a failed ApiResponse.
            return response.body()
        }
        // Error responses may still carry an ApiResponse body; fall back to the status text otherwise.
        return try {
            response.body()
        } catch (e: Exception) {
            ApiResponse(success = false, message = "Request failed: ${response.status.description}")
        }
    }

    suspend fun grantWallHistoryAccess(friendId: Long): ApiResponse<Unit> {
        // The friend id is sent only in the path; posting and deleting the same id target the same
        // resource.
        val response = client.post("/users/wall-history-grants/$friendId")
        if (response.status.isSuccess()) {
            return response.body()
        }
        // Same fallback as the history fetch: parse an error body if present, else report the
        // status description.
        return try {
            response.body()
        } catch (e: Exception) {
            ApiResponse(success = false, message = "Request failed: ${response.status.description}")
        }
    }

    suspend fun revokeWallHistoryAccess(friendId: Long): ApiResponse<Unit> {
        val response = client.delete("/users/wall-history-grants/$friendId")
        if (response.status.isSuccess()) {
            return response.body()
        }
        return try {
            response.body()
        } catch (e: Exception) {
            ApiResponse(success = false, message = "Request failed: ${response.status.description}")
        }
    }
}
