package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.FillInBlankSession
import model.game.MiniGameDifficulty

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Generate a fill-in-blank session
     *
     * @param count Number of sentences to generate (default: 10)
     * @param difficulty Game difficulty level (default: MEDIUM)
     * @param challengeId Optional challenge ID
     * @return FillInBlankSession with generated puzzles
     * @throws AppError for network or HTTP errors
     */
    suspend fun generateFillInBlankSession(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): FillInBlankSession = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/fill-in-blank/generate") {
                parameter("count", count)
                // The enum constant name is sent, e.g. "MEDIUM".
                parameter("difficulty", difficulty.name)
                // With no challenge ID the parameter is left out of the query entirely, not sent
                // empty.
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                // A body that fails to deserialize falls into the generic catch and is reported
                // through parseNetworkError.
                response.body<FillInBlankSession>()
            } else {
                // An unreadable error body is passed on as null
                val errorText = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorText)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
