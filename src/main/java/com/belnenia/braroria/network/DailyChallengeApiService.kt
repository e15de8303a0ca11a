/*
 * Wraps the server's daily-challenge HTTP endpoints: fetching today's challenge, posting a round
 * result, completing a challenge and reading history. Each method moves to Dispatchers.Default,
 * sends one JSON request through the given HttpClient and decodes the body on a 2xx status. Other
 * statuses have their body read as text and passed to HttpErrorHandler.parseHttpError. Any other
 * exception goes through parseNetworkError, so callers see failures as thrown errors. The two POST
 * methods instead turn a 404 into a null result.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.DailyChallenge
import model.game.DailyChallengeCompleteRequest
import model.game.DailyChallengeHistoryEntry
import model.game.DailyChallengeResult
import model.game.DailyChallengeRoundRequest
import model.game.DailyChallengeRoundResult

/**
 * Both dependencies default to the factory's client instance and SERVER_URL; passing others lets
 * the same calls reach a different client or server.
 */
class DailyChallengeApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    suspend fun getTodaysChallenge(): DailyChallenge = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/daily-challenge") {
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                response.body()
            } else {
                // Reading the error body can itself fail, so it falls back to null and the status
                // still reaches parseHttpError.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun submitRoundResult(
        challengeId: String,
        roundResult: DailyChallengeRoundResult
    ): DailyChallenge? = withContext(Dispatchers.Default) {
        try {
            val request = DailyChallengeRoundRequest(
                challengeId = challengeId,
                roundResult = roundResult
            )

            val response = httpClient.post("$baseUrl/api/daily-challenge/round") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            when {
                response.status.isSuccess() -> response.body<DailyChallenge>()
                response.status == HttpStatusCode.NotFound -> null
                else -> {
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
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    suspend fun completeChallenge(challengeId: String): DailyChallengeResult? = withContext(Dispatchers.Default) {
        try {
            val request = DailyChallengeCompleteRequest(challengeId = challengeId)

            val response = httpClient.post("$baseUrl/api/daily-challenge/complete") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            when {
                response.status.isSuccess() -> response.body<DailyChallengeResult>()
                // As in submitRoundResult, 404 yields null rather than an exception, so callers
                // must handle a missing result.
                response.status == HttpStatusCode.NotFound -> null
                else -> {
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
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * limit is sent as a query parameter, so the default requests
     * /api/daily-challenge/history?limit=7, and the response body is decoded straight into the
     * list.
     */
    suspend fun getHistory(limit: Int = 7): List<DailyChallengeHistoryEntry> = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.get("$baseUrl/api/daily-challenge/history") {
                parameter("limit", limit)
                contentType(ContentType.Application.Json)
            }

            if (response.status.isSuccess()) {
                response.body()
            } else {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
