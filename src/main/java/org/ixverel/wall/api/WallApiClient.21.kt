package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.koin.core.annotation.Single

@Single
class WallApiClient(private val client: HttpClient) {

	/**
	 * The path is relative, so the HttpClient must carry the base URL.
	 */
	suspend fun updateGroupWallWidgetName(id: Long, widgetName: String): ApiResponse<Unit> {
		val response: HttpResponse = client.request("/group-walls/$id/widget-name") {
			method = HttpMethod.Put
			setBody(mapOf("widgetName" to widgetName))
		}
		// On a non-2xx status the server may still send an ApiResponse body with its own error;
		// that body is returned as is, and only if it cannot be read is a failure built from the
		// status text.
		if (!response.status.isSuccess()) {
			return try {
				response.body()
			} catch (_: Exception) {
				return ApiResponse(false, error = "Request failed: ${response.status.description}")
			}
		}
		// A body that fails to decode here throws to the caller.
		return response.body()
	}

	suspend fun deleteGroupWall(id: Long): ApiResponse<Unit> {
		val response: HttpResponse = client.request("/group-walls/$id") {
			method = HttpMethod.Delete
		}
		if (!response.status.isSuccess()) {
			return try {
				response.body()
			} catch (_: Exception) {
				return ApiResponse(false, error = "Request failed: ${response.status.description}")
			}
		}
		return response.body()
	}
}
