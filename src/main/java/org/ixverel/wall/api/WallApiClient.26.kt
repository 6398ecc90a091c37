package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.GroupWallMessage
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    private val client: HttpClient
) {

    // ========================================================================
    // GROUP WALLS
    // ========================================================================

    /**
     * Get group wall history
     */
    suspend fun getGroupWallHistory(groupId: Long): ApiResponse<List<GroupWallMessage>> {
        // The path is relative, so the client's default request setup supplies the host. A 2xx
        // body is read straight into ApiResponse, and a parse failure there is not caught.
        val response = client.get("/group-walls/$groupId/history")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error replies may still carry an ApiResponse body; fall back to the status text
            try {
                response.body()
            } catch (e: Exception) {
                // Reached when a non-2xx body can't be read as an ApiResponse, for example when it
                // is empty or HTML. The caller still gets a failed result rather than an
                // exception.
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }

    /**
     * Clear all group wall history
     */
    suspend fun clearGroupWall(groupId: Long): ApiResponse<Unit> {
        // Deletes the wall's whole history in one call, not single messages. Error handling
        // matches getGroupWallHistory.
        val response = client.delete("/group-walls/$groupId/wall")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error replies may still carry an ApiResponse body; fall back to the status text
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }

}
