/*
 * Wraps the server's challenge endpoints under baseUrl/challenges as suspend calls that return
 * decoded model objects. Every method follows the same path: build the URL and an optional JSON
 * body, send one request, check the status, and then either decode the body or turn the failure
 * into an error through HttpErrorHandler. The class holds only the client and the base URL, so no
 * call depends on an earlier one. Accept, decline, score and results calls take a challenge id,
 * which the create or list calls return.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.ChallengeAnswerData
import com.belnenia.braroria.model.ChallengeResultsResponse
import com.belnenia.braroria.model.CreateGlobalChallengeRequest
import com.belnenia.braroria.model.GlobalChallengeData
import com.belnenia.braroria.model.GlobalChallengeListResponse
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * API service for Global Challenge HTTP requests (create, list, accept/decline)
 *
 * Uses Ktor HTTP client for RESTful operations
 */
class GlobalChallengeApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * Create a new global challenge
     *
     * Expects 201 Created from the server
     */
    suspend fun createChallenge(
        challengedId: String,
        gameType: String,
        difficulty: String = "MEDIUM"
    ): GlobalChallengeData {
        // Any failure inside this try, whether from sending, the status check or decoding, leaves
        // the method as a thrown error and never as a return value.
        return try {
            // The difficulty defaults to MEDIUM when the caller passes only an opponent id and a
            // game type.
            val request = CreateGlobalChallengeRequest(challengedId, gameType, difficulty)

            val response = this.httpClient.post("$baseUrl/challenges") {
                contentType(ContentType.Application.Json)
                // The request object becomes the JSON body, and the content type above declares it
                // as JSON.
                setBody(request)
            }

            // Only exactly 201 counts as success here, unlike the other methods, which accept any
            // 2xx status. For example, a 200 OK reply is routed to parseHttpError even if its body
            // holds a valid challenge.
            if (response.status != HttpStatusCode.Created) {
                // If reading the error body fails, null is passed instead, so the error built from
                // the status still reaches the caller rather than the read failure.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // A body that does not decode as GlobalChallengeData throws here and is reported
            // through the generic Exception branch below.
            response.body<GlobalChallengeData>()
        } catch (e: AppError) {
            // This branch rethrows AppError unchanged, so the error from parseHttpError is not
            // caught again and rewrapped by the network branch.
            throw e
        } catch (e: Exception) {
            // Anything else, such as a connection or decoding exception, is converted into the
            // error type returned by parseNetworkError.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get pending challenges for current user
     */
    suspend fun getPendingChallenges(): GlobalChallengeListResponse {
        return try {
            val response = this.httpClient.get("$baseUrl/challenges/pending") {
                contentType(ContentType.Application.Json)
            }

            // isSuccess accepts any status from 200 to 299. A 2xx reply whose body is not a list
            // response still fails later at decoding and is reported through parseNetworkError.
            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GlobalChallengeListResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get active challenges for current user
     */
    suspend fun getActiveChallenges(): GlobalChallengeListResponse {
        return try {
            val response = this.httpClient.get("$baseUrl/challenges/active") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GlobalChallengeListResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get challenge history
     *
     * @param limit Maximum number of challenges to return (default: 50)
     */
    suspend fun getChallengeHistory(limit: Int = 50): GlobalChallengeListResponse {
        return try {
            val response = this.httpClient.get("$baseUrl/challenges/history") {
                contentType(ContentType.Application.Json)
                // The limit is sent as a query parameter, so the default call requests
                // $baseUrl/challenges/history?limit=50.
                parameter("limit", limit)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GlobalChallengeListResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get specific challenge details
     */
    suspend fun getChallenge(challengeId: String): GlobalChallengeData {
        return try {
            // The id is placed directly into the path. For example, id abc requests
            // $baseUrl/challenges/abc.
            val response = this.httpClient.get("$baseUrl/challenges/$challengeId") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GlobalChallengeData>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Accept a pending challenge
     */
    suspend fun acceptChallenge(challengeId: String): GlobalChallengeData {
        return try {
            // This PUT sends no body; the id in the path alone selects the challenge, and the
            // server's copy of the challenge is decoded from the reply.
            val response = this.httpClient.put("$baseUrl/challenges/$challengeId/accept") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GlobalChallengeData>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Decline a pending challenge
     */
    suspend fun declineChallenge(challengeId: String): GlobalChallengeData {
        return try {
            // This mirrors acceptChallenge except for the decline path segment, and it also
            // returns the challenge as the server sends it back.
            val response = this.httpClient.put("$baseUrl/challenges/$challengeId/decline") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GlobalChallengeData>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Submit score for a challenge
     *
     * @param challengeId ID of the challenge
     * @param score User's final score
     * @param answers Optional answers (can be null)
     */
    suspend fun submitScore(
        challengeId: String,
        score: Int,
        answers: ChallengeAnswerData? = null
    ): GlobalChallengeData {
        return try {
            // Answers may be null, in which case only the score is meaningful in the request sent
            // to the server.
            val request = SubmitChallengeScoreRequestData(score, answers)

            // The score goes out as a PUT to the challenge's score path. For example, id abc with
            // score 80 targets $baseUrl/challenges/abc/score.
            val response = this.httpClient.put("$baseUrl/challenges/$challengeId/score") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            response.body<GlobalChallengeData>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

    /**
     * Get results for a challenge
     */
    suspend fun getChallengeResults(challengeId: String): ChallengeResultsResponse {
        return try {
            // Results come from their own path under the challenge id.
            val response = this.httpClient.get("$baseUrl/challenges/$challengeId/results") {
                contentType(ContentType.Application.Json)
            }

            if (!response.status.isSuccess()) {
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // This is the only method that decodes into ChallengeResultsResponse instead of a
            // challenge or list model.
            response.body<ChallengeResultsResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
