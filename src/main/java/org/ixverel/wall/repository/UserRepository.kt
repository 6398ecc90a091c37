package org.ixverel.wall.repository

import org.ixverel.wall.api.WallApiClient
import org.ixverel.wall.models.User
import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance of this repository. Each method makes one WallApiClient call
 * and turns the outcome into a Kotlin Result, so callers get errors as Result.failure values
 * instead of thrown exceptions.
 */
@Single
class UserRepository(private val api: WallApiClient) {

    /**
     * Success needs both a true success flag and non-null data. A response with success true but
     * data null becomes a failure carrying the server message or the fallback text.
     */
    suspend fun getMe(): Result<User> {
        // The client call has its own try. An exception thrown here returns at once as
        // Result.failure with that same exception, and the response checks below never run.
        val response = try {
            api.getMe()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        // This second try covers reading the response fields and building the Result. Any
        // exception raised there is also returned as a failure rather than thrown.
        return try {
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                // The server message wins when present. With success=false and message=null, the
                // result is Exception("Failed to get profile").
                Result.failure(Exception(response.message ?: "Failed to get profile"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The list must be non-null to count as success. An empty list from the server is still a
     * success, because only null counts as missing.
     */
    suspend fun getSuggestedUsers(): Result<List<User>> {
        val response = try {
            api.getSuggestedUsers()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Failed to get suggestions"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The query goes to the client exactly as given. Nothing here trims it or rejects an empty
     * string.
     */
    suspend fun searchUsers(query: String): Result<List<User>> {
        val response = try {
            api.searchUsers(query)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Search failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Only the success flag decides the outcome. The response data is never read, so a success
     * with no payload still yields Result.success(Unit).
     */
    suspend fun setFavoriteFriend(friendId: Long): Result<Unit> {
        val response = try {
            api.setFavoriteFriend(friendId)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to set favorite"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Takes no friend id and clears the favorite through the client. Outcomes follow the same
     * flag-only rule as setFavoriteFriend.
     */
    suspend fun clearFavoriteFriend(): Result<Unit> {
        val response = try {
            api.clearFavoriteFriend()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to clear favorite"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * targetUserId and durationHours go to the client unchanged. Zero or negative durations are
     * not checked here.
     */
    suspend fun lockWall(targetUserId: Long, durationHours: Int): Result<Unit> {
        val response = try {
            api.lockWall(targetUserId, durationHours)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to lock wall"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike lockWall, this takes no target id or duration. It only reports whether the server
     * accepted the request.
     */
    suspend fun unlockWall(): Result<Unit> {
        val response = try {
            api.unlockWall()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to unlock wall"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * On success this returns the String from the response data. Both the byte array and the
     * filename are passed through without checks.
     */
    suspend fun uploadProfileImage(imageBytes: ByteArray, filename: String): Result<String> {
        val response = try {
            api.uploadProfileImage(imageBytes, filename)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Upload failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike getSuggestedUsers, a successful response with null data becomes an empty list here.
     * So a success with no data is never a failure in this method.
     */
    suspend fun getMyWallHistoryGrants(): Result<List<Long>> {
        val response = try {
            api.getMyWallHistoryGrants()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(response.data ?: emptyList())
            } else {
                // Grant and revoke methods from here on share the plain "Failed" fallback. A
                // failure without a server message therefore carries no detail about which call
                // failed.
                Result.failure(Exception(response.message ?: "Failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unit result that depends only on the success flag. friendId goes to the client unchanged.
     */
    suspend fun grantWallHistoryAccess(friendId: Long): Result<Unit> {
        val response = try {
            api.grantWallHistoryAccess(friendId)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Mirrors grantWallHistoryAccess, with the same flag-only outcome.
     */
    suspend fun revokeWallHistoryAccess(friendId: Long): Result<Unit> {
        val response = try {
            api.revokeWallHistoryAccess(friendId)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Also maps null data on success to an empty list. Callers can't tell a missing list from an
     * empty one.
     */
    suspend fun getAccessibleWallOwners(): Result<List<Long>> {
        val response = try {
            api.getAccessibleWallOwners()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(response.data ?: emptyList())
            } else {
                Result.failure(Exception(response.message ?: "Failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Same null-to-empty-list rule as getMyWallHistoryGrants, applied to the recent-access grants.
     */
    suspend fun getMyWallRecentGrants(): Result<List<Long>> {
        val response = try {
            api.getMyWallRecentGrants()
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(response.data ?: emptyList())
            } else {
                Result.failure(Exception(response.message ?: "Failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unit result that depends only on the success flag. friendId is forwarded unchanged.
     */
    suspend fun grantWallRecentAccess(friendId: Long): Result<Unit> {
        val response = try {
            api.grantWallRecentAccess(friendId)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Mirrors grantWallRecentAccess for revoking.
     */
    suspend fun revokeWallRecentAccess(friendId: Long): Result<Unit> {
        val response = try {
            api.revokeWallRecentAccess(friendId)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        return try {
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The flag picks one of two client calls: true calls makeWallPublic and false calls
     * makeWallPrivate. Both responses then get the same success check.
     */
    suspend fun setWallPublic(isPublic: Boolean): Result<Unit> {
        val response = try {
            if (isPublic) api.makeWallPublic()
            else api.makeWallPrivate()
        } catch (e: Exception) {
            // An exception from either visibility call returns here as a failure. No response
            // check runs after it.
            return Result.failure(e)
        }
        return try {
            if (response.success) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to update wall visibility"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
