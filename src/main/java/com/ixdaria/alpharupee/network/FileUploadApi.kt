package com.ixdaria.alpharupee.network

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders

/**
 * `POST api/files/upload` — multipart, field `file`. The response is read as an [UploadedFile].
 */
class FileUploadApi(
    private val client: HttpClient,
    private val baseUrl: String,
) {
    suspend fun upload(bytes: ByteArray, fileName: String, contentType: ContentType): UploadedFile =
        client.submitFormWithBinaryData(
            url = baseUrl + "api/files/upload",
            formData = formData {
                append(
                    key = "file",
                    value = bytes,
                    headers = Headers.build {
                        // The part's Content-Type comes from the caller, so ContentType.Image.PNG
                        // is sent as "image/png".
                        append(HttpHeaders.ContentType, contentType.toString())
                        // Passes the original file name along with the part.
                        append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                    },
                )
            },
        ).body()
}
