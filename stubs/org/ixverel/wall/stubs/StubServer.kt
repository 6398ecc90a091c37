/**
 * Stand-in for Wall's REST backend, which is not part of this repo: a small in-memory replacement
 * used by the tests and the start command.
 *
 * Every answer is an [ApiResponse] envelope sent with HTTP 200, logical failures included
 * (success = false plus a message), because the app's client throws on any other status. All state
 * lives in one [StubServer] instance, so each test that starts its own server starts empty.
 * Run it alone with [main]; its optional first argument is the port.
 */
package org.ixverel.wall.stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.serialization.kotlinx.json.json
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.contentType
import io.ktor.server.request.host
import io.ktor.server.request.port
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.utils.io.toByteArray
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import org.ixverel.wall.SERVER_PORT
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

class StubServer(private val port: Int = SERVER_PORT) {

    /** Thrown by a handler to answer success = false with [message]. */
    private class Failure(message: String) : Exception(message)

    private data class PendingFriendRequest(val id: Long, val from: Long, val to: Long)
    private data class Membership(val id: Long, val groupId: Long, val userId: Long, val role: String)
    private data class Invite(val id: Long, val groupId: Long, val userId: Long, val invitedBy: Long)
    private class StoredFile(val bytes: ByteArray, val type: ContentType)

    private val feeds = listOf(
        WallFeed(1, "Daily Quote", "An inspiring quote every day", "💬", "inspiration"),
        WallFeed(2, "Word of the Day", "A new word and its meaning", "📖", "learning"),
        WallFeed(3, "Fun Facts", "A surprising fact to share", "💡", "trivia"),
        WallFeed(4, "Weather Tips", "What to wear and bring today", "🌤️", "lifestyle"),
    )

    private var lastId = 0L
    private val users = mutableMapOf<Long, User>()
    private val passwords = mutableMapOf<Long, String>()
    private val tokens = mutableMapOf<String, Long>()
    private val friendships = mutableSetOf<Set<Long>>()
    private val friendRequests = mutableListOf<PendingFriendRequest>()
    private val historyGrants = mutableSetOf<Pair<Long, Long>>() // owner to friend
    private val recentGrants = mutableSetOf<Pair<Long, Long>>() // owner to friend
    private val messages = mutableMapOf<Long, Message>()
    private val wallClearedUpTo = mutableMapOf<Long, Long>() // user to last message id cleared
    private val subscriptions = mutableMapOf<Pair<Long, Long>, UserFeedSubscription>() // (user, feed)
    private val groupWalls = mutableMapOf<Long, GroupWall>()
    private val memberships = mutableListOf<Membership>()
    private val invites = mutableListOf<Invite>()
    private val groupMessages = mutableMapOf<Long, GroupWallMessage>()
    private val files = mutableMapOf<String, StoredFile>()

    private val lock = Mutex()
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private var server: EmbeddedServer<*, *>? = null
    private var boundPort = port

    val baseUrl: String get() = "http://127.0.0.1:$boundPort"

    fun start(): StubServer {
        val started = embeddedServer(CIO, port = port, host = "127.0.0.1") { module() }.start(wait = false)
        boundPort = runBlocking { started.engine.resolvedConnectors().first().port }
        server = started
        return this
    }

    fun stop() {
        server?.stop(gracePeriodMillis = 0, timeoutMillis = 1000)
        server = null
    }

    private fun Application.module() {
        install(ContentNegotiation) { json(json) }
        // One request at a time, so the plain collections above need no further locking.
        intercept(ApplicationCallPipeline.Plugins) {
            lock.withLock {
                try {
                    proceed()
                } catch (e: Failure) {
                    call.respond(ApiResponse<Unit>(false, message = e.message))
                }
            }
        }
        routing {
            auth()
            users()
            friends()
            messages()
            feeds()
            groupWalls()
            uploads()
        }
    }

    // ---- helpers ----

    private fun nextId() = ++lastId
    private fun now() = System.currentTimeMillis() / 1000
    private fun fail(message: String): Nothing = throw Failure(message)

    private fun ApplicationCall.me(): Long =
        request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")?.let { tokens[it] }
            ?: fail("Unauthorized")

    private fun ApplicationCall.long(name: String): Long =
        parameters[name]?.toLongOrNull() ?: fail("Invalid $name")

    /** Decodes the JSON body; an empty (or `null`) body decodes as `{}`, i.e. the class defaults. */
    private suspend inline fun <reified T> ApplicationCall.body(): T =
        json.decodeFromString(receiveText().takeUnless { it.isBlank() || it.trim() == "null" } ?: "{}")

    private fun user(id: Long) = users[id] ?: fail("User not found")

    private fun update(id: Long, change: (User) -> User) {
        users[id] = change(user(id))
    }

    private fun addUser(username: String, displayName: String, email: String): User =
        User(nextId(), username, displayName, email, createdAt = now()).also { users[it.id] = it }

    private fun session(user: User): AuthResponse =
        AuthResponse(UUID.randomUUID().toString().also { tokens[it] = user.id }, user)

    private fun areFriends(a: Long, b: Long) = setOf(a, b) in friendships

    private fun withStatus(user: User, me: Long) = user.copy(
        friendshipStatus = when {
            areFriends(me, user.id) -> "friends"
            friendRequests.any { setOf(it.from, it.to) == setOf(me, user.id) } -> "pending"
            else -> "none"
        }
    )

    private fun befriend(request: PendingFriendRequest) {
        friendRequests -= request
        friendships += setOf(request.from, request.to)
    }

    private fun received(userId: Long) =
        messages.values.filter { it.receiverId == userId }.sortedByDescending { it.id }

    private fun isMember(groupId: Long, userId: Long) =
        memberships.any { it.groupId == groupId && it.userId == userId }

    private fun group(id: Long) = groupWalls[id] ?: fail("Group wall not found")

    private fun memberOf(id: Long, me: Long) = group(id).also { if (!isMember(id, me)) fail("Not a member") }

    private fun ownedBy(id: Long, me: Long) =
        group(id).also { if (it.ownerId != me) fail("Only the owner can do that") }

    private fun groupHistory(groupId: Long) =
        groupMessages.values.filter { it.groupWallId == groupId }.sortedByDescending { it.id }

    /** Absolute address of this server as the client reached it. */
    private val ApplicationCall.base get() = "http://${request.host()}:${request.port()}"
    private fun ApplicationCall.fileUrl(key: String) = "$base/files/$key"
    private fun ApplicationCall.uploadUrl(key: String) = "$base/files/$key/upload"

    private suspend fun ApplicationCall.filePart(name: String): StoredFile {
        var file: StoredFile? = null
        receiveMultipart().forEachPart { part ->
            if (part is PartData.FileItem && part.name == name) {
                file = StoredFile(part.provider().toByteArray(), part.contentType ?: ContentType.Application.OctetStream)
            }
            part.dispose()
        }
        return file ?: fail("Missing $name")
    }

    private suspend fun ApplicationCall.storeImage(): String {
        val key = "image-${nextId()}"
        files[key] = filePart("image")
        return fileUrl(key)
    }

    // ---- routes ----

    private fun Route.auth() {
        post("/auth/register") {
            val req = call.body<RegisterRequest>()
            if (req.username.isBlank() || req.email.isBlank() || req.password.isBlank()) fail("Username, email and password are required")
            if (users.values.any { it.email.equals(req.email, ignoreCase = true) }) fail("Email already registered")
            if (users.values.any { it.username.equals(req.username, ignoreCase = true) }) fail("Username already taken")
            val user = addUser(req.username, req.displayName, req.email)
            passwords[user.id] = req.password
            call.ok(session(user))
        }
        post("/auth/login") {
            val req = call.body<LoginRequest>()
            val user = users.values.find { it.email.equals(req.email, ignoreCase = true) && passwords[it.id] == req.password }
                ?: fail("Invalid email or password")
            call.ok(session(user))
        }
        post("/auth/sso") {
            val req = call.body<SsoLoginRequest>()
            val email = req.email ?: fail("Email required")
            val name = email.substringBefore('@')
            val user = users.values.find { it.email.equals(email, ignoreCase = true) }
                ?: addUser(name, req.displayName ?: name, email)
            call.ok(session(user))
        }
    }

    private fun Route.users() {
        get("/users/me") { call.ok(user(call.me())) }
        get("/users/search") {
            val me = call.me()
            val query = call.request.queryParameters["query"].orEmpty()
            val matches = users.values.filter { u ->
                u.id != me && listOf(u.username, u.displayName, u.email).any { it.contains(query, ignoreCase = true) }
            }
            call.ok(matches.map { withStatus(it, me) })
        }
        get("/users/suggested") {
            val me = call.me()
            call.ok(users.values.filter { it.id != me && !areFriends(me, it.id) }.map { withStatus(it, me) })
        }
        post("/users/favorite") {
            val me = call.me()
            val friendId = call.body<SetFavoriteRequest>().friendId
            update(me) { it.copy(favoriteFriendId = friendId) }
            call.ok()
        }
        delete("/users/favorite") {
            update(call.me()) { it.copy(favoriteFriendId = null) }
            call.ok()
        }
        post("/users/lock-wall") {
            val me = call.me()
            val req = call.body<LockWallRequest>()
            update(req.targetUserId) { it.copy(wallLockedUntil = now() + req.durationHours * 3600L, wallLockedBy = me) }
            call.ok()
        }
        post("/users/unlock-wall") {
            update(call.me()) { it.copy(wallLockedUntil = null, wallLockedBy = null) }
            call.ok()
        }
        post("/users/wall-public") {
            update(call.me()) { it.copy(isWallPublic = true) }
            call.ok()
        }
        delete("/users/wall-public") {
            update(call.me()) { it.copy(isWallPublic = false) }
            call.ok()
        }
        grants("/users/wall-history-grants", historyGrants)
        grants("/users/wall-recent-grants", recentGrants)
        get("/users/wall-history-accessible") {
            val me = call.me()
            call.ok(historyGrants.filter { it.second == me }.map { it.first })
        }
    }

    private fun Route.grants(path: String, grants: MutableSet<Pair<Long, Long>>) {
        get(path) {
            val me = call.me()
            call.ok(grants.filter { it.first == me }.map { it.second })
        }
        post("$path/{friendId}") {
            grants += call.me() to user(call.long("friendId")).id
            call.ok()
        }
        delete("$path/{friendId}") {
            grants -= call.me() to call.long("friendId")
            call.ok()
        }
    }

    private fun Route.friends() {
        get("/friends") {
            val me = call.me()
            call.ok(users.values.filter { areFriends(me, it.id) }.map { it.copy(friendshipStatus = "friends") })
        }
        get("/friends/requests") {
            val me = call.me()
            call.ok(friendRequests.filter { it.to == me }.map { FriendRequest(it.id, withStatus(user(it.from), me)) })
        }
        post("/friends/request/{userId}") {
            val me = call.me()
            val other = user(call.long("userId")).id
            if (other == me) fail("Cannot send a request to yourself")
            if (areFriends(me, other)) fail("Already friends")
            if (friendRequests.any { it.from == me && it.to == other }) fail("Request already sent")
            val incoming = friendRequests.find { it.from == other && it.to == me }
            if (incoming != null) befriend(incoming) else friendRequests += PendingFriendRequest(nextId(), me, other)
            call.ok()
        }
        post("/friends/accept/{requestId}") {
            val me = call.me()
            val id = call.long("requestId")
            befriend(friendRequests.find { it.id == id && it.to == me } ?: fail("Request not found"))
            call.ok()
        }
    }

    private fun Route.messages() {
        post("/messages/send") {
            val sender = user(call.me())
            val req = call.body<SendMessageRequest>()
            val receiver = user(req.receiverId)
            if ((receiver.wallLockedUntil ?: 0) > now() && receiver.wallLockedBy != sender.id) fail("Wall is locked")
            val id = nextId()
            messages[id] = Message(
                id = id, senderId = sender.id, receiverId = receiver.id,
                senderUsername = sender.username, senderDisplayName = sender.displayName,
                senderProfileImageUrl = sender.profileImageUrl, content = req.content,
                backgroundColor = req.backgroundColor, fontColor = req.fontColor,
                backgroundImageUrl = req.backgroundImageUrl, createdAt = now(),
                backgroundImageOffsetX = req.backgroundImageOffsetX, backgroundImageOffsetY = req.backgroundImageOffsetY,
                theme = req.theme, mediaType = req.mediaType, mediaUrl = req.mediaUrl,
                mediaThumbnailUrl = req.mediaThumbnailUrl,
            )
            call.ok()
        }
        get("/messages/wall") {
            val me = call.me()
            call.ok(received(me).firstOrNull()?.takeIf { it.id > (wallClearedUpTo[me] ?: 0) })
        }
        delete("/messages/wall") {
            wallClearedUpTo[call.me()] = lastId
            call.ok()
        }
        get("/messages/history") { call.ok(received(call.me())) }
        get("/messages/sent") {
            val me = call.me()
            call.ok(messages.values.filter { it.senderId == me }.sortedByDescending { it.id })
        }
        get("/messages/history/{friendId}") {
            val me = call.me()
            val owner = call.long("friendId")
            if (owner != me && (owner to me) !in historyGrants) fail("Access not granted")
            call.ok(received(owner))
        }
        delete("/messages/{id}") {
            val me = call.me()
            val message = messages[call.long("id")]?.takeIf { it.senderId == me || it.receiverId == me }
                ?: fail("Message not found")
            messages -= message.id
            call.ok()
        }
        post("/messages/{id}/react") {
            val me = call.me()
            react(me, call.long("id"), call.body<ReactionRequest>().emoji)
            call.ok()
        }
        delete("/messages/{id}/react") {
            react(call.me(), call.long("id"), null)
            call.ok()
        }
    }

    private fun react(me: Long, messageId: Long, emoji: String?) {
        val message = messages[messageId]?.takeIf { it.receiverId == me } ?: fail("Message not found")
        messages[messageId] = message.copy(reaction = emoji)
    }

    private fun Route.feeds() {
        get("/feeds") {
            call.me()
            call.ok(feeds)
        }
        get("/feeds/my-subscriptions") {
            val me = call.me()
            call.ok(subscriptions.filterKeys { it.first == me }.values.toList())
        }
        post("/feeds/{feedId}/subscribe") {
            val me = call.me()
            val feedId = call.long("feedId")
            if (feeds.none { it.id == feedId }) fail("Feed not found")
            val req = call.body<FeedSubscribeRequest>()
            subscriptions[me to feedId] = UserFeedSubscription(feedId, req.frequency, true, req.preferredTime, req.daysOfWeek)
            call.ok()
        }
        delete("/feeds/{feedId}/unsubscribe") {
            subscriptions -= call.me() to call.long("feedId")
            call.ok()
        }
        put("/feeds/{feedId}/settings") {
            val key = call.me() to call.long("feedId")
            val req = call.body<FeedSubscriptionRequest>()
            if (key !in subscriptions) fail("Not subscribed")
            subscriptions[key] = UserFeedSubscription(key.second, req.frequency, req.enabled, req.preferredTime, req.daysOfWeek)
            call.ok()
        }
    }

    private fun Route.groupWalls() {
        post("/group-walls") {
            val me = call.me()
            val req = call.body<CreateGroupWallRequest>()
            val wall = GroupWall(nextId(), req.name, req.description, ownerId = me, widgetName = req.name)
            groupWalls[wall.id] = wall
            memberships += Membership(nextId(), wall.id, me, "owner")
            call.ok(wall)
        }
        get("/group-walls") {
            val me = call.me()
            call.ok(groupWalls.values.filter { isMember(it.id, me) })
        }

        // Literal "invites" paths; Ktor prefers them over the {id} routes below.
        get("/group-walls/invites") {
            val me = call.me()
            call.ok(invites.filter { it.userId == me }.map {
                GroupWallInvite(it.id, it.groupId, group(it.groupId).name, user(it.invitedBy).displayName)
            })
        }
        post("/group-walls/invites/{inviteId}/accept") {
            val invite = takeInvite(call.me(), call.long("inviteId"))
            memberships += Membership(nextId(), invite.groupId, invite.userId, "member")
            call.ok()
        }
        post("/group-walls/invites/{inviteId}/decline") {
            takeInvite(call.me(), call.long("inviteId"))
            call.ok()
        }

        get("/group-walls/{id}") {
            val me = call.me()
            call.ok(groupWalls[call.long("id")]?.takeIf { isMember(it.id, me) } ?: fail("Group wall not found"))
        }
        put("/group-walls/{id}") {
            val wall = ownedBy(call.long("id"), call.me())
            val req = call.body<UpdateGroupWallRequest>()
            groupWalls[wall.id] = wall.copy(name = req.name, description = req.description)
            call.ok()
        }
        delete("/group-walls/{id}") {
            val id = ownedBy(call.long("id"), call.me()).id
            groupWalls -= id
            memberships.removeAll { it.groupId == id }
            invites.removeAll { it.groupId == id }
            groupMessages.values.removeAll { it.groupWallId == id }
            call.ok()
        }
        put("/group-walls/{id}/widget-name") {
            val wall = memberOf(call.long("id"), call.me())
            val name = call.body<Map<String, String>>()["widgetName"] ?: fail("Missing widgetName")
            groupWalls[wall.id] = wall.copy(widgetName = name)
            call.ok()
        }
        get("/group-walls/{id}/members") {
            val id = memberOf(call.long("id"), call.me()).id
            call.ok(memberships.filter { it.groupId == id }.map { m ->
                val u = user(m.userId)
                GroupWallMember(m.id, u.id, u.username, u.displayName, u.profileImageUrl, m.role)
            })
        }
        post("/group-walls/{id}/invite") {
            val me = call.me()
            val id = memberOf(call.long("id"), me).id
            call.body<InviteToGroupWallRequest>().friendIds.distinct()
                .filter { it in users && !isMember(id, it) && invites.none { i -> i.groupId == id && i.userId == it } }
                .forEach { invites += Invite(nextId(), id, it, me) }
            call.ok()
        }
        delete("/group-walls/{id}/members/{userId}") {
            val me = call.me()
            val wall = group(call.long("id"))
            val userId = call.long("userId")
            if (userId == wall.ownerId) fail("The owner can't be removed")
            if (me != wall.ownerId && me != userId) fail("Only the owner can remove members")
            if (!memberships.removeAll { it.groupId == wall.id && it.userId == userId }) fail("Not a member")
            call.ok()
        }
        post("/group-walls/{id}/messages") {
            val sender = user(call.me())
            val id = memberOf(call.long("id"), sender.id).id
            val req = call.body<SendGroupWallMessageRequest>()
            val message = GroupWallMessage(
                id = nextId(), groupWallId = id, senderId = sender.id,
                senderUsername = sender.username, senderDisplayName = sender.displayName,
                senderProfileImageUrl = sender.profileImageUrl, content = req.content,
                backgroundColor = req.backgroundColor, fontColor = req.fontColor,
                backgroundImageUrl = req.backgroundImageUrl, createdAt = now(),
            )
            groupMessages[message.id] = message
            call.ok()
        }
        get("/group-walls/{id}/wall") {
            call.ok(groupHistory(memberOf(call.long("id"), call.me()).id).firstOrNull())
        }
        get("/group-walls/{id}/history") {
            call.ok(groupHistory(memberOf(call.long("id"), call.me()).id))
        }
        delete("/group-walls/{id}/wall") {
            val id = ownedBy(call.long("id"), call.me()).id
            groupMessages.values.removeAll { it.groupWallId == id }
            call.ok()
        }
        post("/group-walls/{id}/messages/{messageId}/react") {
            val me = call.me()
            reactInGroup(me, call.long("id"), call.long("messageId"), call.body<ReactionRequest>().emoji)
            call.ok()
        }
        delete("/group-walls/{id}/messages/{messageId}/react") {
            reactInGroup(call.me(), call.long("id"), call.long("messageId"), null)
            call.ok()
        }
    }

    private fun takeInvite(me: Long, inviteId: Long): Invite =
        (invites.find { it.id == inviteId && it.userId == me } ?: fail("Invite not found")).also { invites -= it }

    private fun reactInGroup(me: Long, groupId: Long, messageId: Long, emoji: String?) {
        memberOf(groupId, me)
        val message = groupMessages[messageId]?.takeIf { it.groupWallId == groupId } ?: fail("Message not found")
        groupMessages[messageId] = message.copy(reaction = emoji)
    }

    private fun Route.uploads() {
        post("/uploads/audio-url") {
            call.me()
            val key = "audio-${nextId()}"
            call.ok(MediaUploadUrlResponse(call.uploadUrl(key), call.fileUrl(key)))
        }
        post("/uploads/video-url") {
            call.me()
            val n = nextId()
            val (video, thumb) = "video-$n" to "thumb-$n"
            call.ok(VideoUploadUrlResponse(call.uploadUrl(video), call.fileUrl(video), call.uploadUrl(thumb), call.fileUrl(thumb)))
        }
        post("/uploads/profile-image") {
            val me = call.me()
            val url = call.storeImage()
            update(me) { it.copy(profileImageUrl = url) }
            call.ok(url)
        }
        post("/uploads/widget-image") {
            call.me()
            call.ok(call.storeImage())
        }

        // Upload targets (no auth): raw PUT, or multipart POST with part "file" as for video.
        put("/files/{key}/upload") {
            val type = call.request.contentType().takeUnless { it == ContentType.Any } ?: ContentType.Application.OctetStream
            files[call.parameters["key"]!!] = StoredFile(call.receive<ByteArray>(), type)
            call.respond(HttpStatusCode.OK)
        }
        post("/files/{key}/upload") {
            files[call.parameters["key"]!!] = call.filePart("file")
            call.respond(HttpStatusCode.OK)
        }
        get("/files/{key}") {
            val file = files[call.parameters["key"]!!] ?: return@get call.respond(HttpStatusCode.NotFound)
            call.respondBytes(file.bytes, file.type)
        }
    }
}

private suspend inline fun <reified T> ApplicationCall.ok(data: T) = respond(ApiResponse(true, data))

private suspend fun ApplicationCall.ok() = respond(ApiResponse<Unit>(true))

/** Runs the stub alone: `StubServerKt [port]`, port defaulting to [SERVER_PORT]. */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: SERVER_PORT).start()
    println("Wall stub server listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
