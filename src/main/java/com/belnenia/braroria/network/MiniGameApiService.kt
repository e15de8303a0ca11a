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
import model.game.WordScrambleSession

/**
 * Network client for mini-game requests.
 */
class MiniGameApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    suspend fun generateWordScramble(
        count: Int,
        difficulty: MiniGameDifficulty,
        challengeId: String? = null
    ): WordScrambleSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/mini-games/word-scramble/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                // The challengeId parameter is left out entirely when no challenge is given.
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }

            val responseBodyStr = if (!response.status.isSuccess()) {
                // The error body is read only on failure, and a read failure becomes null so the
                // status can still be turned into an error.
                try { response.bodyAsText() } catch (e: Exception) { null }
            } else null
            if (!response.status.isSuccess()) {
                throw HttpErrorHandler.parseHttpError(response, responseBodyStr)
            }
            // Deserialized only after a success status.
            response.body<WordScrambleSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
