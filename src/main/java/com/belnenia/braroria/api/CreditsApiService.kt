/*
 * Fetches the published credits list from the server and routes each failure through
 * HttpErrorHandler. A success status deserializes the body; otherwise the error body text is
 * handed to the HTTP error parser.
 */
package com.belnenia.braroria.api

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.PublishedCreditsResponse
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.HttpErrorHandler
import com.belnenia.braroria.network.SERVER_URL
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreditsApiService(
    private val httpClient: HttpClient = HttpClientFactory.instance,
    private val baseUrl: String = SERVER_URL
) {
    suspend fun getPublishedCredits(): PublishedCreditsResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/credits") {
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                response.body()
            } else {
                // If reading the error body fails, null is passed instead, so the status-based
                // error is still thrown rather than the read exception.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            // Other exceptions, including connection or deserialization failures, go to
            // parseNetworkError.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
