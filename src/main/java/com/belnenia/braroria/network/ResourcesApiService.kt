/*
 * Fetches the published resources from the server's /api/resources endpoint and decodes the JSON
 * body into a PublishedResourcesResponse. A non-success status is turned into an exception by
 * HttpErrorHandler.parseHttpError. Any other exception is converted by parseNetworkError, while an
 * AppError is rethrown unchanged.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.PublishedResourcesResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ResourcesApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    suspend fun getPublishedResources(): PublishedResourcesResponse = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/resources") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // The error body is optional; a failure to read it is not reported separately
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Decodes the body into the declared return type; a decoding exception that is not an
            // AppError goes to the generic catch below.
            response.body()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
