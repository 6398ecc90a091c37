package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.User
import org.koin.core.annotation.Single

// Wraps HTTP calls to the wall API and decodes the bodies into ApiResponse.
@Single
class WallApiClient(private val client: HttpClient) {

    /**
     * Returns the decoded ApiResponse even on error statuses.
     */
    suspend fun searchUsers(query: String): ApiResponse<List<User>> {
        val response = client.get {
            url("/users/search")
            // The query goes in as a URL parameter and is encoded by Ktor; an empty query is still
            // sent.
            parameter("query", query)
        }
        // Error bodies are decoded when possible, otherwise a failure is built from the status.
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body()
            } catch (e: Exception) {
                // Reached when a non-2xx body cannot be decoded as ApiResponse, for example an
                // empty or HTML error page, so callers get success = false instead of an
                // exception.
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun getSuggestedUsers(): ApiResponse<List<User>> {
        // Unlike searchUsers, this sends no parameters.
        val response = client.get { url("/users/suggested") }
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body()
            } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }
}
