/*
 * Wraps each wall feed call to the API client and turns the server's reply envelope into a Kotlin
 * Result, so callers never see a thrown exception. A call counts as success only when the
 * envelope's success flag is set. Otherwise the failure carries the server message, or a fixed
 * text if the message is null. Any exception thrown by the client is returned as a failure as
 * well. The methods share no state and need no call order.
 */
package org.ixverel.wall.repository

import org.ixverel.wall.api.WallApiClient
import org.ixverel.wall.models.FeedSubscribeRequest
import org.ixverel.wall.models.FeedSubscriptionRequest
import org.ixverel.wall.models.UserFeedSubscription
import org.ixverel.wall.models.WallFeed
import org.koin.core.annotation.Single

/**
 * Koin registers this class as one shared instance, built with the injected API client.
 */
@Single
class FeedRepository(private val api: WallApiClient) {

    suspend fun getFeeds(): Result<List<WallFeed>> {
        return try {
            val response = api.getFeeds()
            // A reply marked successful but with null data is still a failure, carrying the server
            // message or "Failed to get feeds".
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Failed to get feeds"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getMySubscriptions(): Result<List<UserFeedSubscription>> {
        return try {
            val response = api.getMyFeedSubscriptions()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Failed to get subscriptions"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Callers that omit the schedule get a daily frequency at "09:00", and an empty daysOfWeek
     * string is sent as it is.
     */
    suspend fun subscribe(feedId: Long, frequency: String = "daily", preferredTime: String = "09:00", daysOfWeek: String = ""): Result<Unit> {
        return try {
            val response = api.subscribeFeed(feedId, FeedSubscribeRequest(frequency, preferredTime, daysOfWeek))
            // Any data in the reply is ignored; only the success flag decides the result.
            if (response.success) Result.success(Unit) else Result.failure(Exception(response.message ?: "Failed to subscribe"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun unsubscribe(feedId: Long): Result<Unit> {
        return try {
            val response = api.unsubscribeFeed(feedId)
            if (response.success) Result.success(Unit) else Result.failure(Exception(response.message ?: "Failed to unsubscribe"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike subscribe, only daysOfWeek has a default here, so frequency, enabled and
     * preferredTime must always be given.
     */
    suspend fun updateSettings(feedId: Long, frequency: String, enabled: Boolean, preferredTime: String, daysOfWeek: String = ""): Result<Unit> {
        return try {
            val response = api.updateFeedSettings(feedId, FeedSubscriptionRequest(frequency, enabled, preferredTime, daysOfWeek))
            if (response.success) Result.success(Unit) else Result.failure(Exception(response.message ?: "Failed to update settings"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
