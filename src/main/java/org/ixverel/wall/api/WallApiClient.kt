package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.AuthResponse
import org.ixverel.wall.models.LoginRequest
import org.ixverel.wall.models.RegisterRequest
import org.koin.core.annotation.Single

@Single
class WallApiClient(private val client: HttpClient) {

    // Separate client for uploads that does not throw on non-success statuses
    private val uploadClient = HttpClient {
        expectSuccess = false
    }

    // ---- Helper ----

    // Error responses are still parsed as ApiResponse; if that fails, a generic failure is returned
    private suspend inline fun <reified T> parseResponse(response: HttpResponse): ApiResponse<T> {
        // A success status deserializes straight into ApiResponse, so a malformed body propagates
        // as an exception rather than becoming a generic failure.
        return if (response.status.isSuccess()) {
            response.body<ApiResponse<T>>()
        } else {
            // Error bodies are tried as ApiResponse first so a server-supplied error message
            // reaches the caller.
            try {
                response.body<ApiResponse<T>>()
            } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }

    // ---- Auth ----

    suspend fun register(request: RegisterRequest): ApiResponse<AuthResponse> {
        // The relative path resolves only if the injected client sets a base URL; a thrown
        // exception from client propagates to the caller.
        val response = client.post("/auth/register") {
            setBody(request)
        }
        return parseResponse<AuthResponse>(response)
    }

    suspend fun login(request: LoginRequest): ApiResponse<AuthResponse> {
        val response = client.post("/auth/login") {
            setBody(request)
        }
        return parseResponse<AuthResponse>(response)
    }

}
