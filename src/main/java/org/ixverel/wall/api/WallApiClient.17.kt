package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.FeedSubscribeRequest
import org.ixverel.wall.models.UserFeedSubscription
import org.koin.core.annotation.Single

/**
 * Relative paths such as "/feeds/my-subscriptions" only resolve if the injected HttpClient has a
 * default base URL, and body decoding assumes it has content negotiation installed.
 */
@Single
class WallApiClient(private val client: HttpClient) {
    suspend fun getMyFeedSubscriptions(): ApiResponse<List<UserFeedSubscription>> {
        val r = client.get("/feeds/my-subscriptions")
        if (r.status.isSuccess()) {
            return r.body<ApiResponse<List<UserFeedSubscription>>>()
        } else {
            // Error responses may still carry an ApiResponse body; fall back if it can't be read
            try {
                return r.body<ApiResponse<List<UserFeedSubscription>>>()
            } catch (e: Exception) {
                // Only decoding failures reach this fallback; network errors thrown by the request
                // itself propagate to the caller.
                return ApiResponse(false, null, "Request failed: ${r.status.description}")
            }
        }
    }

    suspend fun subscribeFeed(feedId: Long, request: FeedSubscribeRequest?): ApiResponse<Unit> {
        val r = client.post("/feeds/$feedId/subscribe") {
            // A null request is passed to setBody as is; what gets sent then depends on the
            // client's serializer.
            setBody(request)
        }
        if (r.status.isSuccess()) {
            return r.body<ApiResponse<Unit>>()
        } else {
            // Error responses may still carry an ApiResponse body; fall back if it can't be read
            try {
                return r.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                return ApiResponse(false, null, "Request failed: ${r.status.description}")
            }
        }
    }
}
