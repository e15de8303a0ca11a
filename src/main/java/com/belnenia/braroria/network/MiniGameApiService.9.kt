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
import model.game.MiniGameDifficulty
import model.game.WordSearchSession

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    suspend fun generateWordSearch(
        wordCount: Int = 8,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null,
    ): WordSearchSession = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/word-search/generate") {
                parameter("wordCount", wordCount)
                // Sent as the enum constant's name, so renaming a constant changes the value the
                // server receives.
                parameter("difficulty", difficulty.name)
                // A null challengeId leaves the parameter out rather than sending the text "null".
                if (challengeId != null) parameter("challengeId", challengeId)
                contentType(ContentType.Application.Json)
            }
            if (!response.status.isSuccess()) {
                // An unreadable error body is passed on as null
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // A body that fails to deserialize is caught below and reported through
            // parseNetworkError, not as an HTTP error.
            response.body<WordSearchSession>()
        } catch (e: AppError) {
            // Already mapped errors pass through unchanged
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
