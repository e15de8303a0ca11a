/*
 * Asks the server whether a client version is current for a platform and returns the decoded
 * reply. Every failure leaves as an exception: a non-success status goes through parseHttpError,
 * and anything else thrown during the call goes through parseNetworkError.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.VersionCheckResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

class VersionCheckApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {
    suspend fun checkVersion(platform: String, currentVersion: String): VersionCheckResponse {
        return try {
            val response = httpClient.get("$baseUrl/api/version/check") {
                parameter("platform", platform)
                parameter("currentVersion", currentVersion)
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // The error body is optional; a failure to read it must not hide the HTTP error
                val responseBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, responseBody)
            }

            // A body that fails to decode into VersionCheckResponse also ends up in
            // parseNetworkError.
            response.body()
        } catch (e: AppError) {
            // An AppError from parseHttpError is rethrown as is, so the generic catch below does
            // not wrap it a second time.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
