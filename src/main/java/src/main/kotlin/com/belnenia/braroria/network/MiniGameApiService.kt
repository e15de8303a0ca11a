package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.LocatePlaceResultRequest
import model.game.MiniGameResultResponse

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Submits the result of a locate-place game.
     */
    suspend fun submitLocatePlaceResult(request: LocatePlaceResultRequest): MiniGameResultResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/api/mini-games/locate-place/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            // Checked before deserializing, so an error body is never parsed as a result.
            if (!response.status.isSuccess()) {
                // A failed body read gives null, so the HTTP status error is still thrown instead
                // of the read failure.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
