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
import model.game.GuessTheWordSession
import model.game.MiniGameDifficulty

/**
 * Service for interacting with mini-game API endpoints
 */
class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Generate a new Wordle puzzle
     */
    suspend fun generateWordle(
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): GuessTheWordSession = withContext(Dispatchers.Default) {
        try {
            val url = "$baseUrl/api/mini-games/wordle/generate"
            val response = httpClient.get(url) {
                parameter("difficulty", difficulty.name)
                // The challengeId parameter is left out entirely when null.
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // Reading the error body can itself fail; null is passed then, so the status is
                // still reported.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // A body that fails to deserialize is caught below and reported through
            // parseNetworkError.
            response.body<GuessTheWordSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
