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
import model.game.ListeningChallengeSession
import model.game.MiniGameDifficulty

class MiniGameApiService(
    private val baseUrl: String,
    private val httpClient: HttpClient
) {
    /**
     * Генерация одного набора для listening challenge.
     */
    suspend fun generateListeningChallenge(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): ListeningChallengeSession = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/listening-challenge/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                // When challengeId is null, the parameter is left out of the query entirely.
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // A failure while reading the error body must not hide the HTTP status, so it
                // falls back to null.
                val errorBody = try { response.bodyAsText() } catch (_: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<ListeningChallengeSession>()
        } catch (e: AppError) {
            // AppError is rethrown unchanged; without this branch the Exception catch below would
            // wrap it a second time.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
