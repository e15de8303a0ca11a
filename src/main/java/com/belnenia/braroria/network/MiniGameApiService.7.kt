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
import model.game.CrosswordSession
import model.game.MiniGameDifficulty

class MiniGameApiService(private val httpClient: HttpClient, private val baseUrl: String) {
    suspend fun generateCrossword(
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): CrosswordSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/crossword/generate") {
                // Sends the enum constant's name, so renaming a constant changes the request.
                parameter("difficulty", difficulty.name)
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                // The error body is optional; a failure to read it is ignored.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // A body that fails to deserialize lands in the general catch and is reported through
            // parseNetworkError.
            return@withContext response.body<CrosswordSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
