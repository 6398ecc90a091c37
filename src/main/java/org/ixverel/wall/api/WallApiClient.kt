/*
 * Wraps each wall server endpoint the app uses in a suspend function that sends one request
 * through the injected Ktor client and returns an ApiResponse. Almost every method has the same
 * shape. On a 2xx status the body is decoded as ApiResponse of the wanted type. Otherwise the same
 * decode is tried, and if it throws, a failure built from the status description is returned
 * instead; bodyOrError holds this shape once and a few methods call it. Only the two raw upload
 * methods differ: they use a second client, return true on success and signal failure by throwing.
 */
package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.AuthResponse
import org.ixverel.wall.models.CreateGroupWallRequest
import org.ixverel.wall.models.FeedSubscribeRequest
import org.ixverel.wall.models.FeedSubscriptionRequest
import org.ixverel.wall.models.FriendRequest
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.models.GroupWallInvite
import org.ixverel.wall.models.GroupWallMember
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.models.InviteToGroupWallRequest
import org.ixverel.wall.models.LockWallRequest
import org.ixverel.wall.models.LoginRequest
import org.ixverel.wall.models.MediaUploadUrlResponse
import org.ixverel.wall.models.Message
import org.ixverel.wall.models.ReactionRequest
import org.ixverel.wall.models.RegisterRequest
import org.ixverel.wall.models.SendGroupWallMessageRequest
import org.ixverel.wall.models.SendMessageRequest
import org.ixverel.wall.models.SetFavoriteRequest
import org.ixverel.wall.models.SsoLoginRequest
import org.ixverel.wall.models.UpdateGroupWallRequest
import org.ixverel.wall.models.User
import org.ixverel.wall.models.UserFeedSubscription
import org.ixverel.wall.models.VideoUploadUrlResponse
import org.ixverel.wall.models.WallFeed
import org.koin.core.annotation.Single

/**
 * Client for the wall API. Each call sends its request through the HTTP client and
 * turns the response into an ApiResponse.
 */
@Single
class WallApiClient(private val client: HttpClient) {

    // Separate client for uploads that does not throw on non-success statuses
    private val uploadClient = HttpClient {
        // With expectSuccess false, Ktor does not throw on 4xx or 5xx, so the upload methods can
        // read the status and raise their own exception with the numeric code. This client is
        // built with no other configuration, so it lacks whatever plugins, default headers or base
        // URL the injected client carries, and the URLs passed to it must be absolute.
        expectSuccess = false
    }

    // ---- Auth ----

    suspend fun register(request: RegisterRequest): ApiResponse<AuthResponse> {
        // The request model is handed to setBody as is; no content type is set here, so how it is
        // serialized is decided by the injected client's configuration.
        val response = client.post("/auth/register") {
            setBody(request)
        }
        // The type argument is given explicitly, but the declared return type would infer the same
        // T; any decode error on a 2xx response escapes this method.
        return response.bodyOrError<AuthResponse>()
    }

    suspend fun login(request: LoginRequest): ApiResponse<AuthResponse> {
        val response = client.post("/auth/login") {
            setBody(request)
        }
        return response.bodyOrError<AuthResponse>()
    }

    /**
     * ssoLogin repeats the logic of bodyOrError inline instead of calling it, with the same
     * results for every status.
     */
    suspend fun ssoLogin(request: SsoLoginRequest): ApiResponse<AuthResponse> {
        val response = client.post("/auth/sso") {
            setBody(request)
        }
        if (response.status.isSuccess()) {
            // Only the error branch is guarded, so a 2xx body that does not match
            // ApiResponse<AuthResponse> throws to the caller instead of becoming a failure value.
            return response.body()
        }
        // Error responses may still carry an ApiResponse body; fall back to the status text otherwise.
        return try {
            response.body()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}"
            )
        }
    }
    
    suspend fun getMe(): ApiResponse<User> {
        // No user id is sent, so the server must identify the caller from the request as the
        // injected client builds it.
        val response = client.get("/users/me")
        if (response.status.isSuccess()) {
            return response.body()
        }
        // Error responses may still carry an ApiResponse body; fall back to the status text otherwise.
        return try {
            response.body()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}"
            )
        }
    }
    
    suspend fun searchUsers(query: String): ApiResponse<List<User>> {
        val response = client.get {
            url("/users/search")
            // parameter adds query as a URL query parameter that Ktor encodes, so spaces or
            // ampersands in the search text do not break the URL; since query is a non-null
            // String, an empty search is still sent with an empty value.
            parameter("query", query)
        }
        // Error bodies are decoded when possible, otherwise a failure is built from the status.
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun getSuggestedUsers(): ApiResponse<List<User>> {
        // The builder form with url() makes the same GET that client.get with a path string would
        // make.
        val response = client.get { url("/users/suggested") }
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }
    suspend fun getAudioUploadUrl(): ApiResponse<MediaUploadUrlResponse> {
        // The upload URL is requested with a bodiless POST; the payload type differs from the
        // video variant below, so each call decodes into its own response model.
        val response = client.post("/uploads/audio-url")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                // On an error status the decode is tried with the same type as on success, so the
                // server's own error ApiResponse, when it is in that shape, reaches the caller.
                response.body<ApiResponse<MediaUploadUrlResponse>>()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun getVideoUploadUrl(): ApiResponse<VideoUploadUrlResponse> {
        val response = client.post("/uploads/video-url")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body<ApiResponse<VideoUploadUrlResponse>>()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    /**
     * Uploads the bytes to R2 via a pre-signed URL using uploadClient.
     */
    suspend fun uploadToPresignedUrl(url: String, bytes: ByteArray?, contentType: String): Boolean {
        // The PUT goes to an absolute pre-signed URL through uploadClient, so none of the main
        // client's defaults are added; the signature embedded in such a URL is what authorizes the
        // write.
        val response = uploadClient.put(url) {
            setBody(bytes)
            header(HttpHeaders.ContentType, contentType)
            // UNSIGNED-PAYLOAD in x-amz-content-sha256 is the S3 signing convention telling an
            // S3-compatible store that the body hash is not part of the signature.
            header("x-amz-content-sha256", "UNSIGNED-PAYLOAD")
        }
        // uploadClient never throws on status, so this check is the only failure signal; a 403
        // reply, for example, becomes IllegalStateException("R2 PUT failed: HTTP 403").
        if (!response.status.isSuccess()) {
            throw IllegalStateException("R2 PUT failed: HTTP ${response.status.value}")
        }
        // The method either returns true or throws, so callers never see false and must catch the
        // exception to handle a failed upload.
        return true
    }

    // ── Stream direct upload (multipart POST to a direct-upload URL) ──

    suspend fun uploadToStreamDirectUrl(
        url: String,
        bytes: ByteArray,
    ): Boolean {
        // submitFormWithBinaryData sends a multipart/form-data POST to the absolute URL through
        // uploadClient; the whole video travels as one in-memory byte array.
        val response = uploadClient.submitFormWithBinaryData(
            url = url,
            formData = formData {
                append(
                    key = "file",
                    value = bytes,
                    headers = Headers.build {
                        // The part is always named file, with filename video.mp4 and type
                        // video/mp4, whatever format the bytes are really in.
                        append(HttpHeaders.ContentDisposition, "form-data; name=\"file\"; filename=\"video.mp4\"")
                        append(HttpHeaders.ContentType, "video/mp4")
                    },
                )
            },
        )
        // Any non-2xx status is turned into an IllegalStateException carrying the numeric code,
        // for example HTTP 400; as with the R2 upload, success is always reported as true.
        if (!response.status.isSuccess()) {
            throw IllegalStateException("Stream PUT failed: HTTP ${response.status.value}")
        }
        return true
    }

    // ── Upload ─────────────────────────────────────────────────────────

    /**
     * Upload a profile image to the server.
     */
    suspend fun uploadProfileImage(imageBytes: ByteArray, filename: String): ApiResponse<String> {
        // Unlike the raw uploads, this posts to a relative path on the main client and decodes a
        // String payload from the server's ApiResponse.
        val response = client.submitFormWithBinaryData(
            url = "/uploads/profile-image",
            formData = formData {
                append("image", imageBytes, Headers.build {
                    append(HttpHeaders.ContentDisposition, "form-data; name=\"image\"; filename=\"$filename\"")
                    // The subtype is the text after the last dot of filename: "me.png" gives
                    // image/png, "me.JPEG" gives image/JPEG with its case kept, and a name with no
                    // dot gives image/jpg because jpg is the value used when the delimiter is
                    // missing.
                    append(HttpHeaders.ContentType, "image/${filename.substringAfterLast('.', "jpg")}")
                })
            },
        )
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error responses may not carry a parseable ApiResponse body.
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun uploadWidgetImage(imageBytes: ByteArray, filename: String): ApiResponse<String> {
        // Builds the same single-part image form as uploadProfileImage, but wraps it in
        // MultiPartFormDataContent and posts it explicitly; the response then goes through
        // bodyOrError.
        return client.post("/uploads/widget-image") {
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append("image", imageBytes, Headers.build {
                            append(HttpHeaders.ContentDisposition, "form-data; name=\"image\"; filename=\"$filename\"")
                            append(HttpHeaders.ContentType, "image/${filename.substringAfterLast('.', "jpg")}")
                        })
                    }
                )
            )
        }.bodyOrError()
    }

    suspend fun getFriends(): ApiResponse<List<User>> {
        // bodyOrError takes T as List<User>, inferred from the declared return type without an
        // explicit type argument.
        return client.get("/friends").bodyOrError()
    }

    // A failed response still returns the server's own ApiResponse when it can be read;
    // otherwise a generic failure built from the status is returned.
    private suspend inline fun <reified T> HttpResponse.bodyOrError(): ApiResponse<T> {
        // T is reified because the function is inline, so the full generic type, such as
        // ApiResponse<List<User>>, reaches the body decoder; without reification the element type
        // would not be known at runtime. The success decode is not wrapped, so a malformed 2xx
        // body throws to the caller.
        if (status.isSuccess()) {
            return body()
        }

        // The error body is decoded with the same type as a success body, so an error reply the
        // server sends in ApiResponse form reaches the caller unchanged.
        return try {
            body()
        } catch (e: Exception) {
            // Any decode failure lands here, for example an HTML error page; a 502 reply becomes
            // success false with message "Request failed: Bad Gateway", and the other ApiResponse
            // fields keep their defaults.
            ApiResponse(success = false, message = "Request failed: ${status.description}")
        }
    }
    suspend fun getFriendRequests(): ApiResponse<List<FriendRequest>> {
        // The let block tests for failure first, the mirror image of bodyOrError, but the result
        // is the same for each status.
        return client.get("/friends/requests").let { httpResponse ->
            if (!httpResponse.status.isSuccess()) {
                // Error responses may still carry an ApiResponse body; otherwise fall back to the status text.
                try {
                    httpResponse.body<ApiResponse<List<FriendRequest>>>()
                } catch (e: Exception) {
                    ApiResponse(
                        success = false,
                        message = "Request failed: ${httpResponse.status.description}"
                    )
                }
            } else {
                httpResponse.body<ApiResponse<List<FriendRequest>>>()
            }
        }
    }

    suspend fun sendFriendRequest(userId: Long): ApiResponse<Unit> {
        // The target user id travels only in the path; this POST has no body.
        return client.post("/friends/request/$userId").let { httpResponse ->
            if (!httpResponse.status.isSuccess()) {
                try {
                    httpResponse.body<ApiResponse<Unit>>()
                } catch (e: Exception) {
                    ApiResponse(
                        success = false,
                        message = "Request failed: ${httpResponse.status.description}"
                    )
                }
            } else {
                httpResponse.body<ApiResponse<Unit>>()
            }
        }
    }

    suspend fun acceptFriendRequest(requestId: Long): ApiResponse<Unit> {
        // The id is placed in the path of a bodiless POST, so the id passed must be the one the
        // server uses for that request.
        return client.post("/friends/accept/$requestId").let { httpResponse ->
            if (!httpResponse.status.isSuccess()) {
                try {
                    httpResponse.body<ApiResponse<Unit>>()
                } catch (e: Exception) {
                    ApiResponse(
                        success = false,
                        message = "Request failed: ${httpResponse.status.description}"
                    )
                }
            } else {
                httpResponse.body<ApiResponse<Unit>>()
            }
        }
    }

    suspend fun sendMessage(request: SendMessageRequest): ApiResponse<Unit> {
        // On failure this returns early, so the final decode runs only for 2xx responses.
        val response = client.post("/messages/send") {
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // Error responses may still carry an ApiResponse body; otherwise fall back to the status text.
            return try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    message = "Request failed: ${response.status.description}"
                )
            }
        }
        return response.body<ApiResponse<Unit>>()
    }

    suspend fun getWallMessage(): ApiResponse<Message?> {
        // The type argument is Message?, so callers must handle a null message even when success
        // is reported.
        val response = client.get("/messages/wall")
        if (!response.status.isSuccess()) {
            // Error responses may still carry an ApiResponse body; otherwise fall back to the status text.
            return try {
                response.body<ApiResponse<Message?>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    message = "Request failed: ${response.status.description}"
                )
            }
        }
        return response.body<ApiResponse<Message?>>()
    }

    /**
     * Clear the wall
     */
    suspend fun clearWall(): ApiResponse<Unit> {
        // Setting method to Delete inside client.request produces the same request client.delete
        // would make; the order of method and url within the block does not matter.
        return client.request {
            method = HttpMethod.Delete
            url("/messages/wall")
        }.let { response ->
            if (response.status.isSuccess()) {
                response.body()
            } else {
                // An error status may still carry an ApiResponse body; fall back to the status text
                try {
                    response.body()
                } catch (e: Exception) {
                    // The positional form passes false first, null second and the status-based
                    // message third.
                    ApiResponse(false, null, "Request failed: ${response.status.description}")
                }
            }
        }
    }

    /**
     * Get message history
     */
    suspend fun getHistory(): ApiResponse<List<Message>> {
        // Same shape as clearWall but with GET; this history belongs to the caller, unlike
        // getFriendWallHistory, which puts a friend id in the path.
        return client.request {
            url("/messages/history")
            method = HttpMethod.Get
        }.let { response ->
            if (response.status.isSuccess()) {
                response.body()
            } else {
                try {
                    response.body()
                } catch (e: Exception) {
                    ApiResponse(false, null, "Request failed: ${response.status.description}")
                }
            }
        }
    }

    /**
     * Get sent messages
     */
    suspend fun getSentMessages(): ApiResponse<List<Message>> {
        return client.request {
            url("/messages/sent")
            method = HttpMethod.Get
        }.let { response ->
            if (response.status.isSuccess()) {
                response.body()
            } else {
                try {
                    response.body()
                } catch (e: Exception) {
                    ApiResponse(false, null, "Request failed: ${response.status.description}")
                }
            }
        }
    }

    suspend fun deleteMessage(id: Long): ApiResponse<Unit> {
        // The message id goes only into the path of the DELETE; no body is sent.
        val response = client.delete("/messages/$id")
        if (response.status.isSuccess()) {
            return response.body<ApiResponse<Unit>>()
        }
        // An error response may still carry an ApiResponse body; otherwise report the HTTP status.
        return try {
            response.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}"
            )
        }
    }

    suspend fun reactToMessage(messageId: Long, emoji: String) : ApiResponse<Unit> {
        val response = client.post("/messages/$messageId/react") {
            // The message id is sent twice, in the path and inside ReactionRequest together with
            // the emoji string.
            setBody(ReactionRequest(messageId, emoji))
        }
        if (response.status.isSuccess()) {
            return response.body<ApiResponse<Unit>>()
        }
        // An error response may still carry an ApiResponse body; otherwise report the HTTP status.
        return try {
            response.body<ApiResponse<Unit>>()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}"
            )
        }
    }

    suspend fun removeReaction(messageId: Long): ApiResponse<Unit> {
        // No emoji is sent, so the DELETE names the reaction by message id alone.
        val response = client.delete("/messages/$messageId/react")
        if (!response.status.isSuccess()) {
            return try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun setFavoriteFriend(friendId: Long): ApiResponse<Unit> {
        val response = client.post("/users/favorite") {
            // The friend id travels in a SetFavoriteRequest body rather than in the path, unlike
            // the grant endpoints below.
            setBody(SetFavoriteRequest(friendId))
        }
        if (!response.status.isSuccess()) {
            return try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun clearFavoriteFriend(): ApiResponse<Unit> {
        // No id is sent; this DELETE on the same path setFavoriteFriend posts to undoes the
        // favorite without naming a friend.
        val response = client.delete("/users/favorite")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun lockWall(targetUserId: Long, durationHours: Int): ApiResponse<Unit> {
        val response = client.post("/users/lock-wall") {
            // durationHours is passed through unchecked, so whether zero or a negative value is
            // accepted is left to the server.
            setBody(LockWallRequest(targetUserId, durationHours))
        }
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun unlockWall(): ApiResponse<Unit> {
        // Unlocking sends a bodyless POST with no target user, unlike lockWall, which names one.
        val response = client.post("/users/unlock-wall")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
    }
    suspend fun getMyWallHistoryGrants(): ApiResponse<List<Long>> {
        // The payload is a plain list of ids rather than user objects.
        val response = client.get("/users/wall-history-grants")
        if (response.status.isSuccess()) {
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
        // Granting and revoking use the same path with POST and DELETE, and the friend id appears
        // only in the path.
        val response = client.post("/users/wall-history-grants/$friendId")
        if (response.status.isSuccess()) {
            return response.body()
        }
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

    suspend fun getAccessibleWallOwners(): ApiResponse<List<Long>> {
        // run makes the response the receiver, so status and body refer to it directly; the
        // outcome matches bodyOrError.
        return client.get("/users/wall-history-accessible").run {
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

    suspend fun getMyWallRecentGrants(): ApiResponse<List<Long>> {
        // Recent-access grants mirror the history grants above under their own path and also
        // return bare ids.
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
    suspend fun grantWallRecentAccess(friendId: Long): ApiResponse<Unit> {
        // The explicit HttpResponse type is only an annotation; the request is the same bodiless
        // POST as the grant-history call.
        val response: HttpResponse = client.post("/users/wall-recent-grants/$friendId")
        if (!response.status.isSuccess()) {
            return try { response.body<ApiResponse<Unit>>() } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body<ApiResponse<Unit>>()
    }

    suspend fun revokeWallRecentAccess(friendId: Long): ApiResponse<Unit> {
        val response: HttpResponse = client.delete("/users/wall-recent-grants/$friendId")
        if (!response.status.isSuccess()) {
            return try { response.body<ApiResponse<Unit>>() } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body<ApiResponse<Unit>>()
    }

    suspend fun makeWallPublic(): ApiResponse<Unit> {
        // Making a wall public is a POST and making it private is a DELETE on the same
        // /users/wall-public path.
        val response: HttpResponse = client.post("/users/wall-public")
        if (!response.status.isSuccess()) {
            return try { response.body<ApiResponse<Unit>>() } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body<ApiResponse<Unit>>()
    }


    suspend fun makeWallPrivate(): ApiResponse<Unit> {
        val response = client.delete("/users/wall-public")
        if (!response.status.isSuccess()) {
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun getFriendWallHistory(friendId: Long): ApiResponse<List<Message>> {
        // The friend id picks whose history to read; which friends are readable appears to be what
        // getAccessibleWallOwners lists.
        val response = client.get("/messages/history/$friendId")
        if (!response.status.isSuccess()) {
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun getFeeds(): ApiResponse<List<WallFeed>> {
        // Lists the available feeds; the caller's own subscriptions come from
        // getMyFeedSubscriptions.
        val response = client.get("/feeds")
        if (!response.status.isSuccess()) {
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }
    suspend fun getMyFeedSubscriptions(): ApiResponse<List<UserFeedSubscription>> {
        // Each branch returns on its own, so no code runs after the if/else.
        val response = client.get("/feeds/my-subscriptions")
        if (response.status.isSuccess()) {
            return response.body<ApiResponse<List<UserFeedSubscription>>>()
        } else {
            // Error responses may still carry an ApiResponse body; fall back if it can't be read
            try {
                return response.body<ApiResponse<List<UserFeedSubscription>>>()
            } catch (e: Exception) {
                return ApiResponse(false, null, "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun subscribeFeed(feedId: Long, request: FeedSubscribeRequest?): ApiResponse<Unit> {
        val response = client.post("/feeds/$feedId/subscribe") {
            // request is nullable and passed to setBody unchanged, so what goes on the wire for
            // null depends on the client's serializer.
            setBody(request)
        }
        if (response.status.isSuccess()) {
            return response.body<ApiResponse<Unit>>()
        } else {
            // Error responses may still carry an ApiResponse body; fall back if it can't be read
            try {
                return response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                return ApiResponse(false, null, "Request failed: ${response.status.description}")
            }
        }
    }
    /**
     * Unsubscribes from a feed.
     */
    suspend fun unsubscribeFeed(feedId: Long): ApiResponse<Unit> {
        // The underscore in the catch below drops the exception, as the fallback uses only the
        // status description.
        val response = client.delete("/feeds/$feedId/unsubscribe")
        if (response.status.isSuccess()) {
            return response.body()
        }
        // An error response may still carry an ApiResponse body; fall back when it can't be read.
        return try {
            response.body()
        } catch (_: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}",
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
        // Settings are replaced with PUT, using the feed id in the path and the full
        // FeedSubscriptionRequest as the body.
        val response = client.put("/feeds/$feedId/settings") {
            setBody(request)
        }
        if (response.status.isSuccess()) {
            return response.body()
        }
        // An error response may still carry an ApiResponse body; fall back when it can't be read.
        return try {
            response.body()
        } catch (_: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}",
            )
        }
    }

    // Create a GROUP wall
    suspend fun createGroupWall(
        request: CreateGroupWallRequest
    ): ApiResponse<GroupWall> {
        // The path is relative, so the HttpClient must already carry the base URL and body
        // serialization.
        val response = client.post("/group-walls") {
            // The created wall is returned as the GroupWall payload, so callers can read its
            // fields from the response.
            setBody(request)
        }
    
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<GroupWall>>()
        } else {
            try {
                response.body<ApiResponse<GroupWall>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    message = "Request failed: ${response.status.description}"
                )
            }
        }
    }

    // Get all GROUP walls for the current user
    suspend fun getMyGroupWalls(): ApiResponse<List<GroupWall>> {
        // A GET on /group-walls lists the caller's walls, while a POST on the same path in
        // createGroupWall creates one.
        val response = client.get("/group-walls")
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<List<GroupWall>>>()
        } else {
            try {
                response.body<ApiResponse<List<GroupWall>>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    message = "Request failed: ${response.status.description}"
                )
            }
        }
    }

    suspend fun getGroupWall(id: Long): ApiResponse<GroupWall> {
        // The wall id is placed in the path; a failed lookup is returned as a failure value rather
        // than thrown.
        val response = client.get("/group-walls/$id")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error responses may still carry an ApiResponse body; fall back to the status text.
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun updateGroupWall(id: Long, request: UpdateGroupWallRequest): ApiResponse<Unit> {
        // updateGroupWall decodes only success or failure, with no GroupWall payload in the
        // result.
        val response = client.put("/group-walls/$id") { setBody(request) }
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error responses may still carry an ApiResponse body; fall back to the status text.
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun updateGroupWallWidgetName(id: Long, widgetName: String): ApiResponse<Unit> {
        val response: HttpResponse = client.request("/group-walls/$id/widget-name") {
            method = HttpMethod.Put
            // The body is a one-entry map rather than a model class, so it relies on the client's
            // serializer handling Map<String, String>; with widgetName "Home" it would normally be
            // sent as a JSON object with that single key.
            setBody(mapOf("widgetName" to widgetName))
        }
        if (!response.status.isSuccess()) {
            return try {
                response.body()
            } catch (_: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun deleteGroupWall(id: Long): ApiResponse<Unit> {
        // client.request with the path and method Delete is equivalent to client.delete on the
        // same path.
        val response: HttpResponse = client.request("/group-walls/$id") {
            method = HttpMethod.Delete
        }
        if (!response.status.isSuccess()) {
            return try {
                response.body()
            } catch (_: Exception) {
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }
    /**
     * Get all members of a group wall
     */
    suspend fun getGroupWallMembers(id: Long): ApiResponse<List<GroupWallMember>> {
        // The group id is placed in the path; members come back as GroupWallMember entries, not
        // User objects.
        val response = client.get("/group-walls/$id/members")
        if (!response.status.isSuccess()) {
            // Prefer the server's error body; fall back to the status description if it can't be read
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    /**
     * Invite a user to a group wall (creates invitation)
     */
    suspend fun inviteToGroupWall(id: Long, request: InviteToGroupWallRequest): ApiResponse<Unit> {
        val response = client.post("/group-walls/$id/invite") {
            // Inviting creates an invitation on the server; the invitee later sees it through
            // getGroupWallInvites and acts on it with acceptGroupWallInvite or
            // declineGroupWallInvite.
            setBody(request)
        }
        if (!response.status.isSuccess()) {
            // Prefer the server's error body; fall back to the status description if it can't be read
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }
    suspend fun removeGroupWallMember(
        groupId: Long,
        userId: Long,
    ): ApiResponse<Unit> {
        // Both ids go into the path of a bodiless DELETE, and bodyOrError infers Unit from the
        // return type.
        return client
            .delete("/group-walls/$groupId/members/$userId")
            .bodyOrError()
    }

    suspend fun getGroupWallInvites(): ApiResponse<List<GroupWallInvite>> {
        // Invites are fetched for the caller across all groups, so no group id is needed.
        return client.get("/group-walls/invites").bodyOrError()
    }

    // Group Invite API
    suspend fun acceptGroupWallInvite(inviteId: Long): ApiResponse<Unit> {
        // Accepting and declining are bodyless POSTs that differ only in the last path segment.
        val response = client.post("/group-walls/invites/$inviteId/accept")
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<Unit>>()
        } else {
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                // If the error body can't be read, return an error response
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun declineGroupWallInvite(inviteId: Long): ApiResponse<Unit> {
        val response = client.post("/group-walls/invites/$inviteId/decline")
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<Unit>>()
        } else {
            try {
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                // If the error body can't be read, return an error response
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    // Group Wall Messages
    suspend fun sendGroupWallMessage(groupId: Long, request: SendGroupWallMessageRequest): ApiResponse<Unit> {
        // The group id goes in the path and the message content in the request body.
        val response = client.post("/group-walls/$groupId/messages") {
            setBody(request)
        }
        if (response.status.isSuccess()) {
            return response.body()
        }
        // A failed response may still carry an ApiResponse body; fall back to the status text otherwise
        return try {
            response.body()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}"
            )
        }
    }

    suspend fun getGroupWallLatestMessage(groupId: Long): ApiResponse<GroupWallMessage?> {
        // The type argument is GroupWallMessage?, so a successful reply can still hold no message.
        val response = client.get("/group-walls/$groupId/wall")
        if (response.status.isSuccess()) {
            return response.body()
        }
        // A failed response may still carry an ApiResponse body; fall back to the status text otherwise
        return try {
            response.body()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                message = "Request failed: ${response.status.description}"
            )
        }
    }


    // ========================================================================
    // GROUP WALLS
    // ========================================================================

    /**
     * Get group wall history
     */
    suspend fun getGroupWallHistory(groupId: Long): ApiResponse<List<GroupWallMessage>> {
        // History uses its own /history path, separate from the /wall path that holds the latest
        // message.
        val response = client.get("/group-walls/$groupId/history")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error replies may still carry an ApiResponse body; fall back to the status text
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    /**
     * Clear all group wall history
     */
    suspend fun clearGroupWall(groupId: Long): ApiResponse<Unit> {
        // The DELETE targets the same /wall path that getGroupWallLatestMessage reads with GET.
        val response = client.delete("/group-walls/$groupId/wall")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error replies may still carry an ApiResponse body; fall back to the status text
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    // Group wall reaction endpoints
    suspend fun reactToGroupWallMessage(groupId: Long, messageId: Long, emoji: String): ApiResponse<Unit> {
        val response = client.post("/group-walls/$groupId/messages/$messageId/react") {
            // As with direct messages, the message id appears both in the path and inside
            // ReactionRequest alongside the emoji.
            setBody(ReactionRequest(messageId, emoji))
        }
        if (!response.status.isSuccess()) {
            // Use the server's error body if it parses, otherwise report the status
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }

    suspend fun removeGroupWallReaction(groupId: Long, messageId: Long): ApiResponse<Unit> {
        // The reaction is named by group and message ids alone; no emoji is sent.
        val response = client.delete("/group-walls/$groupId/messages/$messageId/react")
        if (!response.status.isSuccess()) {
            // Use the server's error body if it parses, otherwise report the status
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        return response.body()
    }
}
