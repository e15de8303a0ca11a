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
import model.game.MiniGameDifficulty
import model.game.SentenceBuilderSession

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Generate sentence builder session.
     * @param count Number of sentences to generate (default 5)
     * @param difficulty Difficulty level (default MEDIUM)
     * @param challengeId Optional challenge ID
     * @return SentenceBuilderSession with sentences
     * @throws AppError if request fails
     */
    suspend fun generateSentenceBuilder(
        count: Int = 5,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): SentenceBuilderSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/sentence-builder/generate") {
                parameter("count", count)
                // The enum name is sent, e.g. "MEDIUM".
                parameter("difficulty", difficulty.name)
                // When challengeId is null, the parameter is left out of the query.
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // If the error body cannot be read, null is used, so the status error is still
                // thrown.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<SentenceBuilderSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            // Any other failure, including a failed connection or a failure to decode the body on
            // success, is mapped here.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
