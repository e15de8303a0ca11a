package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.HangmanSession
import model.game.MiniGameDifficulty

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    suspend fun generateHangman(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): HangmanSession = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.prepareGet("$baseUrl/api/mini-games/hangman/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                // The challengeId parameter is sent only when one is given.
                challengeId?.let { parameter("challengeId", it) }
                contentType(ContentType.Application.Json)
            }.execute()

            if (!response.status.isSuccess()) {
                // An unreadable error body is passed on as null
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Reached only on a 2xx status.
            response.body<HangmanSession>()
        } catch (e: AppError) {
            // An AppError is already mapped, so it is rethrown unchanged instead of being
            // rewrapped by the general catch below.
            throw e
        } catch (e: Exception) {
            // Any other failure, such as a connection or body parsing error, is mapped to a
            // network error.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
