package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.FeedSubscriptionRequest
import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance, so every caller goes through the same HttpClient.
 */
@Single
class WallApiClient(
    private val client: HttpClient,
) {
    /**
     * Unsubscribes from a feed.
     */
    suspend fun unsubscribeFeed(feedId: Long): ApiResponse<Unit> {
        val response = client.delete("/feeds/$feedId/unsubscribe")
        if (response.status.isSuccess()) {
            // A body that can't be read on a 2xx status is not caught here, so the exception
            // reaches the caller instead of becoming a failed ApiResponse.
            return response.body()
        }
        // An error response may still carry an ApiResponse body; fall back when it can't be read.
        return try {
            response.body()
        } catch (_: Exception) {
            // Callers always get success = false for a non-2xx status whose body can't be read,
            // never an exception.
            ApiResponse(
                success = false,
                errorMessage = "Request failed: ${response.status.description}",
            )
        }
    }

    /**
     * Updates the subscription settings of a feed.
     */
    suspend fun updateFeedSettings(
        feedId: Long,
        request: FeedSubscriptionRequest,
    ): ApiResponse<Unit> {
        val response = client.put("/feeds/$feedId/settings") {
            setBody(request)
        }
        if (response.status.isSuccess()) {
            // Same rule as unsubscribeFeed: on a 2xx status, read errors propagate.
            return response.body()
        }
        // An error response may still carry an ApiResponse body; fall back when it can't be read.
        return try {
            response.body()
        } catch (_: Exception) {
            ApiResponse(
                success = false,
                errorMessage = "Request failed: ${response.status.description}",
            )
        }
    }
}
