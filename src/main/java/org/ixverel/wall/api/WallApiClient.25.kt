package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.ANDROID
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.GroupWallMessage
import org.ixverel.wall.models.SendGroupWallMessageRequest
import org.koin.core.annotation.Single

/**
 * One shared client per app; the Ktor client holds connection pools, so a new instance per call
 * would leak them.
 */
@Single
class WallApiClient {
    /**
     * Lenient decoding: extra server fields are ignored, defaults are always sent, and null
     * properties are left out of the JSON instead of written as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = false
    }

    private val client = HttpClient {
        install(Logging) {
            logger = Logger.ANDROID
            level = LogLevel.INFO
        }

        install(ContentNegotiation) {
            json(json)
        }

        // No base URL is set here, so the relative paths below rely on one being supplied
        // elsewhere; only the JSON content type is applied to every request.
        defaultRequest(
        ) {
            contentType(ContentType.Application.Json)
        }
    }.config {  }

    // Group Wall Messages
    suspend fun sendGroupWallMessage(groupId: Long, request: SendGroupWallMessageRequest): ApiResponse<Unit> {
        val response = client.post("/group-walls/$groupId/messages") {
            setBody(request)
        }
        if (response.status.isSuccess()) {
            return response.body()
        }
        // A failed response may still carry an ApiResponse body; fall back to the status text otherwise
        return try {
            // Parsing the error body can itself fail, for example on HTML or an empty body, hence
            // the catch.
            response.body()
        } catch (e: Exception) {
            ApiResponse(
                success = false,
                error = "Request failed: ${response.status.description}"
            )
        }
    }

    /**
     * Data may be null on success, for instance when the wall has no message yet.
     */
    suspend fun getGroupWallLatestMessage(groupId: Long): ApiResponse<GroupWallMessage?> {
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
                error = "Request failed: ${response.status.description}"
            )
        }
    }

}
