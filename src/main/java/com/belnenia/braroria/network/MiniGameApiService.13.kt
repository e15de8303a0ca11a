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
import model.game.PictureMatchSession

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * Generate a Picture Match mini-game session.
     *
     * @param count Number of rounds (default 10)
     * @param difficulty Difficulty level (default MEDIUM)
     * @param challengeId Optional ID of an existing challenge
     * @return the generated PictureMatchSession
     */
    suspend fun generatePictureMatch(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): PictureMatchSession = withContext(Dispatchers.Default) {
        try {
            httpClient.get {
                url("$baseUrl/api/mini-games/picture-match/generate")
                parameter("count", count)
                // The difficulty is sent as the enum constant's name, such as "MEDIUM".
                parameter("difficulty", difficulty.name)
                // When challengeId is null, the parameter is left out of the query entirely rather
                // than sent empty.
                if (challengeId != null) {
                    parameter("challengeId", challengeId)
                }
                contentType(ContentType.Application.Json)
            }.let { response ->
                if (response.status.isSuccess()) {
                    response.body<PictureMatchSession>()
                } else {
                    // The error body is optional; a failure to read it is ignored
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            // Any other failure lands here and is mapped by parseNetworkError, including failures
            // to connect and failures to deserialize a successful body.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
