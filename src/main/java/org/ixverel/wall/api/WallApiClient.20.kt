package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.GroupWall
import org.ixverel.wall.models.UpdateGroupWallRequest
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    private val client: HttpClient,
) {
    suspend fun getGroupWall(id: Long): ApiResponse<GroupWall> {
        val response = client.get("/group-walls/$id")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error responses may still carry an ApiResponse body; fall back to the status text.
            try {
                response.body()
            } catch (e: Exception) {
                // The status description alone is used, so any server-supplied detail in an
                // undecodable body is lost.
                ApiResponse(false, message = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun updateGroupWall(id: Long, request: UpdateGroupWallRequest): ApiResponse<Unit> {
        // The setBody(request) call relies on the client's serializer; without content negotiation
        // the request cannot be serialized.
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
}
