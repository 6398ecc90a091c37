package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.GroupWallMember
import org.ixverel.wall.models.InviteToGroupWallRequest
import org.koin.core.annotation.Single

/**
 * One shared instance; all calls go through the injected HttpClient.
 */
@Single
class WallApiClient(private val client: HttpClient) {
    /**
     * Get all members of a group wall
     */
    suspend fun getGroupWallMembers(id: Long): ApiResponse<List<GroupWallMember>> {
        // Relative path, so the HttpClient must be configured with a default base URL; the id is
        // interpolated as a decimal Long.
        val response = client.get("/group-walls/$id/members")
        if (!response.status.isSuccess()) {
            // Prefer the server's error body; fall back to the status description if it can't be read
            return try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
        // Success bodies are deserialized directly; a malformed body throws here rather than being
        // turned into a failed ApiResponse.
        return response.body()
    }

    /**
     * Invite a user to a group wall (creates invitation)
     */
    suspend fun inviteToGroupWall(id: Long, request: InviteToGroupWallRequest): ApiResponse<Unit> {
        val response = client.post("/group-walls/$id/invite") {
            // Serializing the request object relies on content negotiation installed on the
            // client.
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
}
