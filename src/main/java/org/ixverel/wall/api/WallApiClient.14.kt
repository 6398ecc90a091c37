package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.koin.core.annotation.Single

@Single
class WallApiClient(private val client: HttpClient) {

    /**
     * Relative path: relies on the injected HttpClient having a base URL configured. Non-2xx
     * statuses return an ApiResponse instead of throwing, so callers check success rather than
     * catching.
     */
    suspend fun getAccessibleWallOwners(): ApiResponse<List<Long>> {
        return client.get("/users/wall-history-accessible").run {
            if (status.isSuccess()) {
                body<ApiResponse<List<Long>>>()
            } else {
                // Error responses may still carry an ApiResponse body; fall back if it can't be read
                try {
                    body<ApiResponse<List<Long>>>()
                } catch (e: Exception) {
                    // Any body read or parse failure becomes success = false with the HTTP status
                    // description as the message.
                    ApiResponse(success = false, message = "Request failed: ${status.description}")
                }
            }
        }
    }

    /**
     * Same error handling as getAccessibleWallOwners; only the endpoint differs.
     */
    suspend fun getMyWallRecentGrants(): ApiResponse<List<Long>> {
        return client.get("/users/wall-recent-grants").run {
            if (status.isSuccess()) {
                body<ApiResponse<List<Long>>>()
            } else {
                // Error responses may still carry an ApiResponse body; fall back if it can't be read
                try {
                    body<ApiResponse<List<Long>>>()
                } catch (e: Exception) {
                    ApiResponse(success = false, message = "Request failed: ${status.description}")
                }
            }
        }
    }
}
