package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    private val client: HttpClient,
    private val uploadClient: HttpClient,
) {

    // ── Stream direct upload (multipart POST to a direct-upload URL) ──

    suspend fun uploadToStreamDirectUrl(
        url: String,
        bytes: ByteArray,
    ): Boolean {
        // Goes through uploadClient, not client, because the target is a full direct-upload URL
        // rather than a relative API path.
        val response = uploadClient.submitFormWithBinaryData(
            url = url,
            formData = formData {
                append(
                    key = "file",
                    value = bytes,
                    headers = Headers.build {
                        // The filename is fixed, so every upload is sent as video.mp4 whatever the
                        // bytes hold.
                        append(HttpHeaders.ContentDisposition, "form-data; name=\"file\"; filename=\"video.mp4\"")
                        append(HttpHeaders.ContentType, "video/mp4")
                    },
                )
            },
        ) {
            method = HttpMethod.Post
        }
        if (!response.status.isSuccess()) {
            // Any non-2xx status throws, so callers never get false back; the Boolean result is
            // true on every path that returns.
            throw IllegalStateException("Stream PUT failed: HTTP ${response.status.value}")
        }
        return true
    }

    // ── Upload ─────────────────────────────────────────────────────────

    /**
     * Upload a profile image to the server.
     */
    suspend fun uploadProfileImage(imageBytes: ByteArray, filename: String): ApiResponse<String> {
        val response = client.submitFormWithBinaryData(
            url = "/uploads/profile-image",
            formData = formData {
                append("image", imageBytes, Headers.build {
                    append(HttpHeaders.ContentDisposition, "form-data; name=\"image\"; filename=\"$filename\"")
                    // The MIME subtype is the text after the last dot; with no dot it falls back
                    // to "jpg", so "avatar.png" gives image/png and "avatar" gives image/jpg.
                    append(HttpHeaders.ContentType, "image/${filename.substringAfterLast('.', "jpg")}")
                })
            },
        ) { method = HttpMethod.Post }
        return if (response.status.isSuccess()) {
            response.body()
        } else {
            // Error responses may not carry a parseable ApiResponse body.
            try {
                response.body()
            } catch (e: Exception) {
                // Reached when the error body cannot be parsed; the HTTP status description
                // becomes the message.
                ApiResponse(success = false, message = "Request failed: ${response.status.description}")
            }
        }
    }
}
