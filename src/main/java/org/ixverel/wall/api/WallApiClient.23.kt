package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.request.delete
import io.ktor.client.request.get
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.GroupWallInvite
import org.koin.core.annotation.Single

/**
 * One shared instance wraps the injected HttpClient.
 */
@Single
class WallApiClient(
    private val client: HttpClient,
) {
    suspend fun removeGroupWallMember(
        groupId: Long,
        userId: Long,
    ): ApiResponse<Unit> {
        // Paths are relative, so the client must carry a default base URL; ids are inserted raw
        // into the path, and a Long needs no escaping.
        return client
            .delete("/group-walls/$groupId/members/$userId")
            .bodyWithErrorHandling()
    }

    suspend fun getGroupWallInvites(): ApiResponse<List<GroupWallInvite>> {
        return client.get("/group-walls/invites").bodyWithErrorHandling()
    }

}
