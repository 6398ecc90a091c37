package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.AuthResponse
import org.ixverel.wall.models.SsoLoginRequest
import org.ixverel.wall.models.User
import org.koin.core.annotation.Single

/**
 * Koin provides one shared instance, so every caller uses the same HttpClient; paths are relative,
 * so the client's configured base URL decides the host.
 */
@Single
class WallApiClient(private val client: HttpClient) {
    
    suspend fun ssoLogin(request: SsoLoginRequest): ApiResponse<AuthResponse> {
        val response = client.post("/auth/sso") {
            // The request is serialized by the client's content negotiation setup.
            setBody(request)
        }
        if (response.status.isSuccess()) {
            return response.body()
        }
        // Error responses may still carry an ApiResponse body; fall back to the status text otherwise.
        return try {
            response.body()
        } catch (e: Exception) {
            // Reached when the error body cannot be read as ApiResponse, such as an empty or
            // non-JSON body, so callers always get a result with success false instead of an
            // exception.
            ApiResponse(
                success = false,
                error = "Request failed: ${response.status.description}"
            )
        }
    }
    
    suspend fun getMe(): ApiResponse<User> {
        val response = client.get("/users/me") {
        }
        if (response.status.isSuccess()) {
            return response.body()
        }
        // Error responses may still carry an ApiResponse body; fall back to the status text otherwise.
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
