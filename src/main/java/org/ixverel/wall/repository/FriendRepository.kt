/*
 * Wraps the friend calls of WallApiClient so that each outcome comes back as a Kotlin Result
 * rather than a raw response or a thrown exception. Each method makes one client call and turns a
 * successful response into Result.success. Anything else becomes Result.failure, carrying the
 * server message or a fixed fallback text. The class keeps no state beyond the client, and the
 * Koin annotation registers it as a single shared instance.
 */
package org.ixverel.wall.repository

import org.ixverel.wall.api.WallApiClient
import org.ixverel.wall.models.FriendRequest
import org.ixverel.wall.models.User
import org.koin.core.annotation.Single

@Single
class FriendRepository(
    private val api: WallApiClient,
) {
    suspend fun getFriends(): Result<List<User>> {
        return try {
            val response = api.getFriends()
            // A response marked successful but with null data still counts as a failure, so
            // callers never receive a success that holds null.
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Failed to get friends"))
            }
        } catch (e: Exception) {
            // Exceptions thrown by the client are returned unchanged as the cause of the failure
            // instead of propagating to the caller.
            Result.failure(e)
        }
    }

    suspend fun getFriendRequests(): Result<List<FriendRequest>> {
        return try {
            val response = api.getFriendRequests()
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Failed to get requests"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun sendFriendRequest(userId: Long): Result<Unit> {
        return try {
            val response = api.sendFriendRequest(userId)
            // Only the success flag is checked here, because there is no payload to hand back.
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to send request"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun acceptFriendRequest(requestId: Long): Result<Unit> {
        return try {
            val response = api.acceptFriendRequest(requestId)
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to accept request"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
