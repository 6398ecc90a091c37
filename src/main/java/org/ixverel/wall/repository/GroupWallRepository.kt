/*
 * Wraps the remote group wall API so that each call returns a Result, turning an unsuccessful
 * response or any thrown Exception into Result.failure. It also mirrors server data into two local
 * stores. Fetched messages go into a SQLDelight table and wall summaries into TokenStorage. The
 * two observe flows read only that table, so they show nothing new until getLatestMessage or
 * getHistory has written rows. clearWall, reactToMessage and removeReaction change the table only
 * after the server reports success.
 */
package org.ixverel.wall.repository

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.ixverel.wall.db.GroupWallMessagesQueries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.ixverel.wall.api.WallApiClient
import org.ixverel.wall.di.WallDatabaseWrapper
import org.ixverel.wall.models.CreateGroupWallRequest
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.models.GroupWallInvite
import org.ixverel.wall.models.GroupWallMember
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.models.InviteToGroupWallRequest
import org.ixverel.wall.models.SendGroupWallMessageRequest
import org.ixverel.wall.models.UpdateGroupWallRequest
import org.ixverel.wall.storage.TokenStorage
import org.koin.core.annotation.Single

/**
 * Koin creates one shared instance, so every caller writes to the same database wrapper and
 * TokenStorage.
 */
@Single
class GroupWallRepository(
    private val api: WallApiClient,
    private val tokenStorage: TokenStorage,
    private val db: WallDatabaseWrapper
) {
    /**
     * A custom getter runs on every access, so each query call reads db.instance at that moment
     * instead of a reference captured at construction.
     */
    private val queries: GroupWallMessagesQueries get() = db.instance.groupWallMessagesQueries

    // ── SQLDelight flows ──────────────────────────────────────────────────────

    // Database rows are converted to the API model before being emitted
    fun observeLatestMessage(groupWallId: Long): Flow<GroupWallMessage?> =
        queries.getLatestGroupWallMessage(groupWallId).asFlow().mapToOneOrNull(Dispatchers.IO)
            .map { row ->
                row?.let {
                    // A null row means no message is cached for this wall, and it is emitted as
                    // null rather than skipped. This field list has to stay in step with the
                    // upsert calls in getLatestMessage and getHistory, or cached fields will be
                    // lost on the round trip.
                    GroupWallMessage(
                        id = it.id,
                        groupWallId = it.groupWallId,
                        senderId = it.senderId,
                        senderUsername = it.senderUsername,
                        senderDisplayName = it.senderDisplayName,
                        senderProfileImageUrl = it.senderProfileImageUrl,
                        content = it.content,
                        backgroundColor = it.backgroundColor,
                        fontColor = it.fontColor,
                        backgroundImageUrl = it.backgroundImageUrl,
                        reaction = it.reaction,
                        createdAt = it.createdAt
                    )
                }
            }

    /**
     * Re-emits the whole converted list each time the query result changes, and emits an empty
     * list when nothing is cached. The order comes from the getGroupWallHistory query.
     */
    fun observeHistory(groupWallId: Long): Flow<List<GroupWallMessage>> =
        queries.getGroupWallHistory(groupWallId).asFlow().mapToList(Dispatchers.IO)
            .map { rows ->
                rows.map {
                    GroupWallMessage(
                        id = it.id,
                        groupWallId = it.groupWallId,
                        senderId = it.senderId,
                        senderUsername = it.senderUsername,
                        senderDisplayName = it.senderDisplayName,
                        senderProfileImageUrl = it.senderProfileImageUrl,
                        content = it.content,
                        backgroundColor = it.backgroundColor,
                        fontColor = it.fontColor,
                        backgroundImageUrl = it.backgroundImageUrl,
                        reaction = it.reaction,
                        createdAt = it.createdAt
                    )
                }
            }

    // ── Explicit API calls ────────────────────────────────────────────────────

    suspend fun createGroupWall(name: String, description: String? = null): Result<GroupWall> {
        // The same pattern is used by every API method below: exceptions from the client, such as
        // network errors, become Result.failure instead of propagating.
        return try {
            val response = api.createGroupWall(CreateGroupWallRequest(name, description))
            // A response flagged as successful but with null data still fails, using the server
            // message if there is one, otherwise the fixed text.
            if (response.success && response.data != null) Result.success(response.data)
            else Result.failure(Exception(response.message ?: "Failed to create group wall"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * On success, the wall list is saved to TokenStorage before it is returned. For example, walls
     * [{id 5, name "A", widgetName "w"}] save ids [5], names {5="A"} and widgetNames {5="w"}. If
     * an id appears twice, associate keeps the later entry.
     */
    suspend fun getMyGroupWalls(): Result<List<GroupWall>> {
        return try {
            val response = api.getMyGroupWalls()
            if (response.success && response.data != null) {
                tokenStorage.saveGroupWallList(
                    ids = response.data.map { it.id },
                    names = response.data.associate { it.id to it.name },
                    widgetNames = response.data.associate { it.id to it.widgetName }
                )
                Result.success(response.data)
            } else Result.failure(Exception(response.message ?: "Failed to get group walls"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Nothing is cached here. The wall is returned exactly as the server sent it.
     */
    suspend fun getGroupWall(id: Long): Result<GroupWall> {
        return try {
            val response = api.getGroupWall(id)
            if (response.success && response.data != null) Result.success(response.data)
            else Result.failure(Exception(response.message ?: "Failed to get group wall"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * This is a purely local read with no network call. It returns whatever TokenStorage holds,
     * which getMyGroupWalls or updateWidgetName wrote.
     */
    fun getWidgetName(groupWallId: Long): String? =
        tokenStorage.getGroupWallWidgetName(groupWallId)

    suspend fun updateWidgetName(groupWallId: Long, widgetName: String): Result<Unit> {
        return try {
            val response = api.updateGroupWallWidgetName(groupWallId, widgetName)
            // Only the success flag is checked, because no data is expected.
            if (response.success) {
                // The local copy is written only after the server accepts the change, so a failed
                // call leaves the stored name as it was.
                tokenStorage.saveGroupWallWidgetName(groupWallId, widgetName)
                Result.success(Unit)
            } else Result.failure(Exception(response.message ?: "Failed to update widget name"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * The server is updated, but the names saved by getMyGroupWalls are not. They stay stale until
     * that method runs again.
     */
    suspend fun updateGroupWall(id: Long, name: String, description: String? = null): Result<Unit> {
        return try {
            val response = api.updateGroupWall(id, UpdateGroupWallRequest(name, description))
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to update group wall"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Neither the cached messages nor the TokenStorage entries for this wall are removed on
     * success.
     */
    suspend fun deleteGroupWall(id: Long): Result<Unit> {
        return try {
            val response = api.deleteGroupWall(id)
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to delete group wall"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getMembers(groupId: Long): Result<List<GroupWallMember>> {
        return try {
            val response = api.getGroupWallMembers(groupId)
            if (response.success && response.data != null) Result.success(response.data)
            else Result.failure(Exception(response.message ?: "Failed to get members"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * The whole id list goes out in one request. An empty list is sent as is.
     */
    suspend fun inviteFriends(groupId: Long, friendIds: List<Long>): Result<Unit> {
        return try {
            val response = api.inviteToGroupWall(groupId, InviteToGroupWallRequest(friendIds))
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to invite friends"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun removeMember(groupId: Long, userId: Long): Result<Unit> {
        return try {
            val response = api.removeGroupWallMember(groupId, userId)
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to remove member"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Leaving uses the same endpoint as removing a member, with the caller passing their own user
     * id.
     */
    suspend fun leaveGroupWall(groupId: Long, userId: Long): Result<Unit> = removeMember(groupId, userId)

    suspend fun getPendingInvites(): Result<List<GroupWallInvite>> {
        return try {
            val response = api.getGroupWallInvites()
            if (response.success && response.data != null) Result.success(response.data)
            else Result.failure(Exception(response.message ?: "Failed to get invites"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Accepting does not refresh the stored wall list. The new wall appears locally only after
     * getMyGroupWalls runs.
     */
    suspend fun acceptInvite(inviteId: Long): Result<Unit> {
        return try {
            val response = api.acceptGroupWallInvite(inviteId)
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to accept invite"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun declineInvite(inviteId: Long): Result<Unit> {
        return try {
            val response = api.declineGroupWallInvite(inviteId)
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to decline invite"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Without arguments, the message has a black background and white font. content may be null
     * and is passed through unchanged.
     */
    suspend fun sendMessage(
        groupId: Long,
        content: String?,
        backgroundColor: String = "#000000",
        fontColor: String = "#FFFFFF",
        backgroundImageUrl: String? = null
    ): Result<Unit> {
        return try {
            val response = api.sendGroupWallMessage(
                groupId,
                SendGroupWallMessageRequest(content, backgroundColor, fontColor, backgroundImageUrl)
            )
            // The sent message is not written locally. Observers see it only after
            // getLatestMessage or getHistory fetches it.
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to send message"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun getLatestMessage(groupId: Long): Result<GroupWallMessage?> {
        return try {
            val response = api.getGroupWallLatestMessage(groupId)
            // A successful response with null data is not a failure. It returns
            // Result.success(null) and caches nothing.
            if (response.success) {
                response.data?.let { message ->
                    queries.upsertGroupWallMessage(
                        id = message.id,
                        groupWallId = message.groupWallId,
                        senderId = message.senderId,
                        senderUsername = message.senderUsername,
                        senderDisplayName = message.senderDisplayName,
                        senderProfileImageUrl = message.senderProfileImageUrl,
                        content = message.content,
                        backgroundColor = message.backgroundColor,
                        fontColor = message.fontColor,
                        backgroundImageUrl = message.backgroundImageUrl,
                        reaction = message.reaction,
                        createdAt = message.createdAt
                    )
                    // TokenStorage receives an empty string when content is null, while the
                    // database row keeps the null.
                    tokenStorage.saveGroupWallMessage(groupId, message.senderDisplayName, message.content ?: "", message.backgroundColor, message.fontColor, message.backgroundImageUrl)
                    // Reaction and timestamp are stored in a separate call. Later reaction changes
                    // in reactToMessage and removeReaction update only the database, not these
                    // extras.
                    tokenStorage.saveGroupWallExtras(groupId, message.reaction, message.createdAt)
                }
                Result.success(response.data)
            } else Result.failure(Exception(response.message ?: "Failed to get latest message"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Unlike getLatestMessage, null data here counts as failure.
     */
    suspend fun getHistory(groupId: Long): Result<List<GroupWallMessage>> {
        return try {
            val response = api.getGroupWallHistory(groupId)
            if (response.success && response.data != null) {
                // Each message is upserted separately, with no enclosing transaction, so observers
                // can re-query after each write. Rows the server no longer returns are left in the
                // cache.
                response.data.forEach { message ->
                    queries.upsertGroupWallMessage(
                        id = message.id,
                        groupWallId = message.groupWallId,
                        senderId = message.senderId,
                        senderUsername = message.senderUsername,
                        senderDisplayName = message.senderDisplayName,
                        senderProfileImageUrl = message.senderProfileImageUrl,
                        content = message.content,
                        backgroundColor = message.backgroundColor,
                        fontColor = message.fontColor,
                        backgroundImageUrl = message.backgroundImageUrl,
                        reaction = message.reaction,
                        createdAt = message.createdAt
                    )
                }
                Result.success(response.data)
            } else Result.failure(Exception(response.message ?: "Failed to get history"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun clearWall(groupId: Long): Result<Unit> {
        return try {
            val response = api.clearGroupWall(groupId)
            if (response.success) {
                // The local rows for this wall are cleared only after the server succeeds, so a
                // failure keeps the cached history visible.
                queries.clearGroupWall(groupId)
                Result.success(Unit)
            } else Result.failure(Exception(response.message ?: "Failed to clear wall"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * groupId is used only for the API call. The local update finds the row by messageId alone.
     */
    suspend fun reactToMessage(groupId: Long, messageId: Long, emoji: String): Result<Unit> {
        return try {
            val response = api.reactToGroupWallMessage(groupId, messageId, emoji)
            if (response.success) {
                // The emoji comes first and messageId second, matching the parameter order of the
                // updateGroupWallReaction query.
                queries.updateGroupWallReaction(emoji, messageId)
                Result.success(Unit)
            } else Result.failure(Exception(response.message ?: "Failed to react"))
        } catch (e: Exception) { Result.failure(e) }
    }

    suspend fun removeReaction(groupId: Long, messageId: Long): Result<Unit> {
        return try {
            val response = api.removeGroupWallReaction(groupId, messageId)
            if (response.success) {
                // This mirrors reactToMessage. The reaction is cleared locally only after the
                // server confirms, and the copy saved in TokenStorage by getLatestMessage stays
                // unchanged.
                queries.removeGroupWallReaction(messageId)
                Result.success(Unit)
            } else Result.failure(Exception(response.message ?: "Failed to remove reaction"))
        } catch (e: Exception) { Result.failure(e) }
    }
}
