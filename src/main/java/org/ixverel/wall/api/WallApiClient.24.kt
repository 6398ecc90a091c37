package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.koin.core.annotation.Single

/**
 * The HTTP client is injected, so the relative paths below resolve against its configured base
 * URL.
 */
@Single
class WallApiClient(private val client: HttpClient) {

    // Group Invite API
    suspend fun acceptGroupWallInvite(inviteId: Long): ApiResponse<Unit> {
        val response = client.post("/group-walls/invites/$inviteId/accept")
        // On success the body is parsed without a catch, so a malformed success body throws to the
        // caller instead of becoming an error response.
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<Unit>>()
        } else {
            try {
                // Non-2xx replies are still parsed as ApiResponse so a server-sent error message
                // reaches the caller. Only when that parse throws does the caller get a generic
                // failure built from the HTTP status text.
                response.body<ApiResponse<Unit>>()
            } catch (e: Exception) {
                // If the error body can't be read, return an error response
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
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
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }

}
