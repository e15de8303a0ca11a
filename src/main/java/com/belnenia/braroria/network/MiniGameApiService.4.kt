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
import model.game.FlashcardResultRequest
import model.game.MiniGameResultResponse

/**
 * baseUrl is joined directly with paths that start with a slash, so pass it without a trailing
 * slash.
 */
class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Submits a flashcard mini-game result to the server.
     *
     * @param request The flashcard result to submit
     * @return The server's MiniGameResultResponse
     */
    suspend fun submitFlashcardResult(request: FlashcardResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/flashcard/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                if (response.status.isSuccess()) {
                    response.body<MiniGameResultResponse>()
                } else {
                    // A failure while reading the error body yields null, so the status-based
                    // error is still thrown.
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
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
}
