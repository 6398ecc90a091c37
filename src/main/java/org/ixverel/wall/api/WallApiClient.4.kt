package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.MediaUploadUrlResponse
import org.ixverel.wall.models.VideoUploadUrlResponse
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    private val client: HttpClient,
    private val uploadClient: HttpClient,
) {
    suspend fun getAudioUploadUrl(): ApiResponse<MediaUploadUrlResponse> {
        val response = client.post("/uploads/audio-url")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error responses may still carry an ApiResponse body with the server's message;
            // prefer it when it parses.
            try {
                response.body<ApiResponse<MediaUploadUrlResponse>>()
            } catch (e: Exception) {
                // Body missing or not an ApiResponse, so fall back to the HTTP status text.
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }

    suspend fun getVideoUploadUrl(): ApiResponse<VideoUploadUrlResponse> {
        val response = client.post("/uploads/video-url")
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            try {
                response.body<ApiResponse<VideoUploadUrlResponse>>()
            } catch (e: Exception) {
                ApiResponse(success = false, error = "Request failed: ${response.status.description}")
            }
        }
    }

    /**
     * Uploads the bytes to R2 via a pre-signed URL using uploadClient.
     */
    suspend fun uploadToPresignedUrl(url: String, bytes: ByteArray?, contentType: String): Boolean {
        // Separate client so the upload goes straight to the pre-signed URL, not through the API
        // client's base URL or headers.
        val response = uploadClient.put(url) {
            setBody(bytes)
            header(HttpHeaders.ContentType, contentType)
            // Marks the body as unsigned; the pre-signed URL's query signature covers the request,
            // so no payload hash is sent.
            header("x-amz-content-sha256", "UNSIGNED-PAYLOAD")
        }
        // Failure throws rather than returning false, so callers only ever see true or an
        // exception.
        if (!response.status.isSuccess()) {
            throw IllegalStateException("R2 PUT failed: HTTP ${response.status.value}")
        }
        return true
    }
}
