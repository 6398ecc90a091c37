package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.CreateGroupWallRequest
import org.ixverel.wall.models.GroupWall
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    private val baseUrl: String,
    private val client: HttpClient,
    private val getAccessToken: () -> String?
) {

    // Create a GROUP wall
    suspend fun createGroupWall(
        request: CreateGroupWallRequest
    ): ApiResponse<GroupWall> {
        // The path is relative, so the HttpClient must already carry the base URL and body
        // serialization; baseUrl and getAccessToken are never read here.
        val response = client.post("/group-walls") {
            setBody(request)
        }
    
        // Non-2xx replies are still read as ApiResponse first, so an error message sent by the
        // server reaches the caller; only when that body can't be parsed is a generic failure
        // built from the status text.
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<GroupWall>>()
        } else {
            try {
                response.body<ApiResponse<GroupWall>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    error = "Request failed: ${response.status.description}"
                )
            }
        }
    }

    // Get all GROUP walls for the current user
    suspend fun getMyGroupWalls(): ApiResponse<List<GroupWall>> {
        val response = client.get("/group-walls")
        // Same error handling as createGroupWall: a server error body is kept, and an unparseable
        // one becomes success = false.
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<List<GroupWall>>>()
        } else {
            try {
                response.body<ApiResponse<List<GroupWall>>>()
            } catch (e: Exception) {
                ApiResponse(
                    success = false,
                    error = "Request failed: ${response.status.description}"
                )
            }
        }
    }

}
