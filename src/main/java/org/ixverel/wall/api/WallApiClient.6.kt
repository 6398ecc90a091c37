package org.ixverel.wall.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess
import org.ixverel.wall.models.ApiResponse
import org.ixverel.wall.models.User
import org.koin.core.annotation.Single

@Single
class WallApiClient(
    private val client: HttpClient
) {

    suspend fun uploadWidgetImage(imageBytes: ByteArray, filename: String): ApiResponse<String> {
        return client.post("/uploads/widget-image") {
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append("image", imageBytes, Headers.build {
                            // The filename is inserted unescaped, so a quote in it changes the
                            // header value.
                            append(HttpHeaders.ContentDisposition, "form-data; name=\"image\"; filename=\"$filename\"")
                            // The subtype is the text after the last dot, so "photo.png" gives
                            // image/png; a name with no dot falls back to image/jpg.
                            append(HttpHeaders.ContentType, "image/${filename.substringAfterLast('.', "jpg")}")
                        })
                    }
                )
            )
        }.bodyOrError()
    }

    suspend fun getFriends(): ApiResponse<List<User>> {
        return client.get("/friends").bodyOrError()
    }

    // A failed response still returns the server's own ApiResponse when it can be read;
    // otherwise a generic failure built from the status is returned.
    private suspend inline fun <reified T> HttpResponse.bodyOrError(): ApiResponse<T> {
        if (status.isSuccess()) {
            // On success the body is decoded with no fallback, so a malformed success body throws
            // to the caller.
            return body()
        }

        return try {
            // Any decoding failure here, including an empty body, falls through to the
            // status-based error below.
            body()
        } catch (e: Exception) {
            ApiResponse(success = false, error = "Request failed: ${status.description}")
        }
    }
}
