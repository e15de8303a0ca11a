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
import model.game.MatchingPairsSession
import model.game.MiniGameDifficulty

class MiniGameApiService(private val baseUrl: String, private val httpClient: HttpClient) {

    // Matching Pairs mini-game endpoints
    suspend fun generateMatchingPairs(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        challengeId: String? = null
    ): MatchingPairsSession {
        return withContext(Dispatchers.Default) {
            try {
                val response: HttpResponse = httpClient.get("$baseUrl/api/mini-games/matching-pairs/generate") {
                    parameter("count", count)
                    parameter("difficulty", difficulty.name)
                    // The challengeId parameter is sent only when one is given.
                    challengeId?.let { parameter("challengeId", it) }
                    contentType(ContentType.Application.Json)
                }

                if (!response.status.isSuccess()) {
                    // If the error body cannot be read, null is passed on, so the error is still
                    // raised from the status alone.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (_: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                response.body<MatchingPairsSession>()

            } catch (e: AppError) {
                // An AppError passes through unchanged, so the error built from the HTTP status is
                // not wrapped again by the generic handler below.
                throw e
            } catch (e: Exception) {
                // Any other failure, including decoding the response body, becomes a network
                // error.
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }

}
