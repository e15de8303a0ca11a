package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.FlashcardSession

// Requests a set of generated flashcards from the server and turns the
// response, or any failure, into a result or a mapped error.
class MiniGameApiService(
    private val httpClient: HttpClient, private val baseUrl: String
) {

    /**
     * Generate flashcard session
     */
    suspend fun generateFlashcards(
        count: Int = 20,
        timeLimit: Int = 60,
        challengeId: String? = null
    ): FlashcardSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/flashcard/generate") {
                parameter("count", count)
                parameter("timeLimit", timeLimit)
                // challengeId is sent only when non-null; otherwise the parameter is left out.
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                // The error body is optional; failing to read it still yields a mapped HTTP error
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // A body that cannot be decoded as FlashcardSession ends in the general catch and is
            // reported as a network error.
            response.body<FlashcardSession>()
        } catch (e: AppError) {
            // An AppError is rethrown as is, so this clause must stay above the general catch,
            // which would otherwise wrap it again as a network error.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
