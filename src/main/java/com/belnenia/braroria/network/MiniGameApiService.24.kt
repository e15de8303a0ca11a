package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.MiniGameDifficulty
import model.game.SpellingBeeSession

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * Generates a Spelling Bee session with the given parameters.
     *
     * @param count Number of items requested for the session
     * @param difficulty Game difficulty level
     * @param challengeId Optional challenge ID; sent only when not null
     * @return the generated SpellingBeeSession
     */
    suspend fun generateSpellingBee(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): SpellingBeeSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get {
                url("$baseUrl/api/mini-games/spelling-bee/generate")
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                if (challengeId != null) parameter("challengeId", challengeId)
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // Reading the error body may itself fail; it falls back to null so the status
                // error is still raised instead of the read failure.
                val errorBody = try {
                    response.bodyAsText()
                } catch (_: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // A deserialization failure here reaches the generic catch and becomes a network
            // error.
            response.body<SpellingBeeSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
