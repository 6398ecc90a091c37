/*
 * Bridges the network API and the local SQLDelight database for wall messages. Each fetch method
 * calls WallApiClient and turns a non-success response or a thrown error into Result.failure; on
 * success it writes the returned rows into the database. The observe functions read those same
 * tables as Flows, so a successful fetch, clear, delete or reaction change reaches observers
 * through the database, not through the returned Result. The current user id from TokenStorage
 * decides which wall row is written or cleared. The upload methods only talk to the API and hand
 * back URLs that a caller can then pass to sendMessage.
 */
package org.ixverel.wall.repository

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.cash.sqldelight.coroutines.mapToOneOrNull
import com.ixverel.wall.db.DbMessage
import com.ixverel.wall.db.DbWallMessage
import com.ixverel.wall.db.MessagesQueries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.ixverel.wall.api.WallApiClient
import org.ixverel.wall.di.WallDatabaseWrapper
import org.ixverel.wall.models.MediaUploadUrlResponse
import org.ixverel.wall.models.Message
import org.ixverel.wall.models.SendMessageRequest
import org.ixverel.wall.storage.TokenStorage
import org.koin.core.annotation.Single

/**
 * Registered as a single instance with Koin, so every consumer shares the same api, token storage
 * and database wrapper. The class keeps no state of its own between calls; all shared state lives
 * in the database and in TokenStorage.
 */
@Single
class MessageRepository(
    private val api: WallApiClient,
    private val tokenStorage: TokenStorage,
    private val db: WallDatabaseWrapper
) {
    /**
     * A getter, not a stored field: each use reads db.instance anew, so queries always run against
     * whatever object the wrapper holds at that moment. The observe functions run their queries on
     * Dispatchers.IO and map rows with toModel(). SQLDelight query flows re-emit when their tables
     * change, so writes made by the fetch methods below appear in those flows.
     */
    private val queries: MessagesQueries get() = db.instance.messagesQueries

    /**
     * Observeer het huidige bericht op je wall als Flow uit de lokale database.
     */
    fun observeWallMessage(userId: Long): Flow<Message?> =
        queries.getWallMessage(userId)
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .map { it?.toModel() }

    /**
     * Observeer de ontvangen-berichten historie als Flow uit de lokale database.
     */
    fun observeHistory(userId: Long): Flow<List<Message>> =
        queries.getHistory(userId)
            .asFlow()
            .mapToList(Dispatchers.IO)
            .map { list -> list.map { it.toModel() } }

    /**
     * Observeer de verzonden-berichten historie als Flow uit de lokale database.
     */
    fun observeSentMessages(userId: Long): Flow<List<Message>> =
        queries.getSentMessages(userId)
            .asFlow()
            .mapToList(Dispatchers.IO)
            .map { list -> list.map { it.toModel() } }

    /**
     * Stuur een bericht via het netwerk.
     */
    suspend fun sendMessage(
        receiverId: Long,
        content: String?,
        backgroundColor: String = "#000000",
        fontColor: String = "#FFFFFF",
        backgroundImageUrl: String? = null,
        backgroundImageOffsetX: Float = 0f,
        backgroundImageOffsetY: Float = 0f,
        theme: String? = null,
        mediaType: String? = null,
        mediaUrl: String? = null,
        mediaThumbnailUrl: String? = null
    ): Result<Unit> {
        // Sending goes only to the network and nothing is written locally, so the sent list
        // changes only after getSentMessages runs. When a caller omits them, the defaults are a
        // black background, white font, no image and zero offsets.
        return try {
            val response = api.sendMessage(
                SendMessageRequest(
                    receiverId = receiverId,
                    content = content,
                    backgroundColor = backgroundColor,
                    fontColor = fontColor,
                    backgroundImageUrl = backgroundImageUrl,
                    backgroundImageOffsetX = backgroundImageOffsetX,
                    backgroundImageOffsetY = backgroundImageOffsetY,
                    theme = theme,
                    mediaType = mediaType,
                    mediaUrl = mediaUrl,
                    mediaThumbnailUrl = mediaThumbnailUrl
                )
            )
            // A response that arrives but reports success = false becomes a failure carrying the
            // server message, or a fixed text when that message is null.
            if (response.success) Result.success(Unit)
            else Result.failure(Exception(response.message ?: "Failed to send message"))
        } catch (e: Exception) {
            // Any Exception from building or sending the request, such as a network error, is
            // returned rather than thrown, so callers only need to inspect the Result.
            Result.failure(e)
        }
    }

    /**
     * Upload een audio-ingesproken-bericht naar R2 via een presigned URL.
     */
    suspend fun uploadAudio(audioBytes: ByteArray): Result<MediaUploadUrlResponse> {
        // Works in two ordered steps: first ask the API for an upload target, then send the bytes
        // to it with content type audio/m4a.
        return try {
            // A response without data stops here with an IllegalStateException, which the catch
            // below turns into a failure, and no upload is attempted.
            val urlResp = api.getAudioUploadUrl().data
                ?: throw IllegalStateException("No upload URL")
            val success = api.uploadToPresignedUrl(urlResp.uploadUrl, audioBytes, "audio/m4a")
            if (!success) throw IllegalStateException("R2 audio upload failed")
            // The whole upload-URL response is returned, so the caller gets all of its fields
            // rather than just a success flag.
            Result.success(urlResp)
        } catch (e: Throwable) {
            // This catches Throwable, wider than the Exception caught elsewhere in the class, so
            // errors as well as exceptions end up in the Result.
            Result.failure(e)
        }
    }

    /**
     * Upload een video via een directe Stream-upload-URL, en een optionele thumbnail via een presigned URL.
     */
    suspend fun uploadVideo(videoBytes: ByteArray, thumbnailBytes: ByteArray?): Result<Pair<String, String?>> {
        // The video is uploaded first. The thumbnail is tried only after the video has succeeded,
        // and a failed thumbnail never fails the whole call.
        return try {
            val urlResp = api.getVideoUploadUrl().data
                ?: throw IllegalStateException("No upload URL")
            // A false return from the direct upload is turned into an exception, so no thumbnail
            // upload happens after a failed video.
            val videoOk = api.uploadToStreamDirectUrl(urlResp.videoUploadUrl, videoBytes)
            if (!videoOk) throw IllegalStateException("Video upload failed")
            // The thumbnail is uploaded only when both an upload URL and bytes exist. If that
            // upload fails, or either input is missing, the thumbnail URL becomes null, so a caller
            // never gets a URL that points at nothing.
            val thumbUrl = if (urlResp.thumbnailUploadUrl != null && thumbnailBytes != null) {
                val thumbOk = api.uploadToPresignedUrl(urlResp.thumbnailUploadUrl, thumbnailBytes, "image/jpeg")
                if (thumbOk) urlResp.thumbnailUrl else null
            } else null
            // Example: the video upload returns true and the thumbnail upload returns false, which
            // gives success with Pair(videoUrl, null).
            Result.success(Pair(urlResp.videoUrl, thumbUrl))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Fetches the wall message from the server and mirrors it locally. A message is upserted for
     * the current user and its main fields are copied into TokenStorage, while a null message
     * clears that user's stored wall row. The server data is returned in both cases.
     */
    suspend fun getWallMessage(): Result<Message?> {
        return try {
            val response = api.getWallMessage()
            // Early return: on a non-success response nothing local is touched, so the cached wall
            // stays as it was.
            if (!response.success) return Result.failure(Exception(response.message ?: "Failed to get wall"))

            // Without a current user id, the database and storage are both skipped, yet the
            // fetched message is still returned as a success.
            val userId = tokenStorage.getCurrentUserId()
            println("[MessageRepository] getWallMessage: userId=$userId, msg=${response.data?.id}")
            if (userId != null) {
                val msg = response.data
                if (msg != null) {
                    queries.upsertWallMessage(
                        DbWallMessage(
                            receiverId = userId,
                            id = msg.id,
                            senderId = msg.senderId,
                            senderUsername = msg.senderUsername,
                            senderDisplayName = msg.senderDisplayName,
                            senderProfileImageUrl = msg.senderProfileImageUrl,
                            content = msg.content,
                            backgroundColor = msg.backgroundColor,
                            fontColor = msg.fontColor,
                            backgroundImageUrl = msg.backgroundImageUrl,
                            reaction = msg.reaction,
                            createdAt = msg.createdAt,
                            backgroundImageOffsetX = msg.backgroundImageOffsetX.toDouble(),
                            backgroundImageOffsetY = msg.backgroundImageOffsetY.toDouble(),
                            theme = msg.theme,
                            mediaType = msg.mediaType,
                            mediaUrl = msg.mediaUrl,
                            mediaThumbnailUrl = msg.mediaThumbnailUrl
                        )
                    )
                    // Save latest wall message to storage
                    tokenStorage.saveLatestWallMessage(
                        msg.senderDisplayName,
                        msg.content ?: "",
                        msg.backgroundColor,
                        msg.fontColor,
                        msg.backgroundImageUrl
                    )
                    // Sla reactie en createdAt op
                    tokenStorage.saveLatestWallExtras(msg.reaction, msg.createdAt)
                    // All three TokenStorage saves run only when a message exists. For an empty
                    // wall, the stored values keep their previous content, and only the database
                    // row is cleared.
                    tokenStorage.saveLatestWallTheme(msg.theme)
                } else {
                    // An empty wall from the server removes the local row, so observeWallMessage
                    // then emits null.
                    queries.clearWallMessage(userId)
                }
            }
            Result.success(response.data)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * The local row is cleared only after the server confirms, so a failed request leaves the
     * cached wall unchanged. With no current user id, nothing local is cleared, but the call still
     * succeeds.
     */
    suspend fun clearWall(): Result<Unit> {
        return try {
            val response = api.clearWall()
            if (response.success) {
                val userId = tokenStorage.getCurrentUserId()
                if (userId != null) {
                    queries.clearWallMessage(userId)
                }
                Result.success(Unit)
            }
            else Result.failure(Exception(response.message ?: "Failed to clear wall"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Each returned message is written with upsertDbMessage. Nothing here deletes local rows that
     * are missing from the response.
     */
    suspend fun getHistory(): Result<List<Message>> {
        return try {
            val response = api.getHistory()
            // A success with null data counts as a failure. An empty list is a success and writes
            // nothing.
            if (response.success && response.data != null) {
                response.data.forEach { msg ->
                    queries.upsertDbMessage(
                        DbMessage(
                            id = msg.id,
                            senderId = msg.senderId,
                            receiverId = msg.receiverId,
                            senderUsername = msg.senderUsername,
                            senderDisplayName = msg.senderDisplayName,
                            senderProfileImageUrl = msg.senderProfileImageUrl,
                            content = msg.content,
                            backgroundColor = msg.backgroundColor,
                            fontColor = msg.fontColor,
                            backgroundImageUrl = msg.backgroundImageUrl,
                            reaction = msg.reaction,
                            createdAt = msg.createdAt,
                            backgroundImageOffsetX = msg.backgroundImageOffsetX.toDouble(),
                            backgroundImageOffsetY = msg.backgroundImageOffsetY.toDouble(),
                            theme = msg.theme,
                            mediaType = msg.mediaType,
                            mediaUrl = msg.mediaUrl,
                            mediaThumbnailUrl = msg.mediaThumbnailUrl
                        )
                    )
                }
                // Returns the server list as received, not rows read back from the database.
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Failed to get history"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Follows the same steps as getHistory and stores each message through the same
     * upsertDbMessage call, so received and sent messages are both kept as DbMessage rows.
     */
    suspend fun getSentMessages(): Result<List<Message>> {
        return try {
            val response = api.getSentMessages()
            if (response.success && response.data != null) {
                response.data.forEach { msg ->
                    queries.upsertDbMessage(
                        DbMessage(
                            id = msg.id,
                            senderId = msg.senderId,
                            receiverId = msg.receiverId,
                            senderUsername = msg.senderUsername,
                            senderDisplayName = msg.senderDisplayName,
                            senderProfileImageUrl = msg.senderProfileImageUrl,
                            content = msg.content,
                            backgroundColor = msg.backgroundColor,
                            fontColor = msg.fontColor,
                            backgroundImageUrl = msg.backgroundImageUrl,
                            reaction = msg.reaction,
                            createdAt = msg.createdAt,
                            backgroundImageOffsetX = msg.backgroundImageOffsetX.toDouble(),
                            backgroundImageOffsetY = msg.backgroundImageOffsetY.toDouble(),
                            theme = msg.theme,
                            mediaType = msg.mediaType,
                            mediaUrl = msg.mediaUrl,
                            mediaThumbnailUrl = msg.mediaThumbnailUrl
                        )
                    )
                }
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Failed to get sent messages"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The local row is deleted by id only after the server reports success, so a failed delete
     * keeps it visible in the observed lists.
     */
    suspend fun deleteMessage(id: Long): Result<Unit> {
        return try {
            val response = api.deleteMessage(id)
            if (response.success) {
                queries.deleteDbMessage(id)
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to delete message"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * After server success, the emoji is written through updateWallReaction with the current user
     * id; messageId is used only in the API call. When no user id is stored, 0 is passed instead.
     */
    suspend fun reactToMessage(messageId: Long, emoji: String): Result<Unit> {
        return try {
            val response = api.reactToMessage(messageId, emoji)
            if (response.success) {
                val userId = tokenStorage.getCurrentUserId() ?: 0L
                queries.updateWallReaction(emoji, userId)
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to react"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Counterpart of reactToMessage: after server success, removeWallReaction is called with the
     * current user id, or 0 when none is stored.
     */
    suspend fun removeReaction(messageId: Long): Result<Unit> {
        return try {
            val response = api.removeReaction(messageId)
            if (response.success) {
                val userId = tokenStorage.getCurrentUserId() ?: 0L
                queries.removeWallReaction(userId)
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message ?: "Failed to remove reaction"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Nothing is cached here. Each call goes to the network, and a success with null data becomes
     * a failure with the fallback text.
     */
    suspend fun getFriendWallHistory(friendId: Long): Result<List<Message>> {
        return try {
            val response = api.getFriendWallHistory(friendId)
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Access not granted"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Upload een widget-afbeelding
     */
    suspend fun uploadWidgetImage(imageBytes: ByteArray, filename: String): Result<String> {
        // On success this returns the string the API put in data, and nothing is stored locally.
        return try {
            val response = api.uploadWidgetImage(imageBytes, filename)
            if (response.success && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message ?: "Upload failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
