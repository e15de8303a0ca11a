/*
 * Calls the peer-challenge REST endpoints through a shared HTTP client and base URL. It creates
 * and lists a class's challenges, fetches one challenge, accepts or declines it, submits a score
 * and reads the results. Every method hands its request to send, which decodes the body into the
 * method's return type and turns a failed status or an exception into an error from
 * HttpErrorHandler. Class routes sit under /api/classes/{classId}, and single-challenge routes
 * under /api/peer-challenges/{challengeId}.
 */
package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.ChallengeResultsResponse
import com.belnenia.braroria.model.CreateChallengeRequestData
import com.belnenia.braroria.model.PeerChallengeData
import com.belnenia.braroria.model.SubmitChallengeScoreRequestData

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * API service for peer (class) challenges: created inside a class, then accepted/declined,
 * scored and compared like global challenges.
 */
class PeerChallengeApiService(
    private val httpClient: HttpClient = HttpClientFactory.getInstance(),
    private val baseUrl: String = SERVER_URL
) {

    /**
     * Create a challenge against a classmate
     */
    suspend fun createChallenge(classId: String, request: CreateChallengeRequestData): PeerChallengeData =
        send {
            // The JSON content type is set before setBody so that the client serializes the
            // request object as JSON.
            httpClient.post("$baseUrl/api/classes/$classId/challenges") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    /**
     * Get the challenges of a class
     */
    suspend fun getChallenges(classId: String): PeerChallengeListResponse =
        send { httpClient.get("$baseUrl/api/classes/$classId/challenges") }

    suspend fun getChallenge(challengeId: String): PeerChallengeData =
        send { httpClient.get("$baseUrl/api/peer-challenges/$challengeId") }

    suspend fun acceptChallenge(challengeId: String): PeerChallengeData =
        send { httpClient.put("$baseUrl/api/peer-challenges/$challengeId/accept") }

    suspend fun declineChallenge(challengeId: String): PeerChallengeData =
        send { httpClient.put("$baseUrl/api/peer-challenges/$challengeId/decline") }

    /**
     * Submit the score (and answers) of a finished challenge game
     */
    suspend fun submitChallengeScore(challengeId: String, request: SubmitChallengeScoreRequestData): PeerChallengeData =
        send {
            // Scores go by PUT on the challenge, like accept and decline, rather than by POST.
            httpClient.put("$baseUrl/api/peer-challenges/$challengeId/score") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
        }

    suspend fun getChallengeResults(challengeId: String): ChallengeResultsResponse =
        send { httpClient.get("$baseUrl/api/peer-challenges/$challengeId/results") }

    /**
     * Runs the request; a non-2xx status is thrown through parseHttpError, any other failure
     * through parseNetworkError.
     */
    private suspend inline fun <reified T> send(request: () -> HttpResponse): T {
        return try {
            val response = request()

            if (!response.status.isSuccess()) {
                // Reading the error body can itself fail; the error is then parsed with a null
                // body, and the status is not lost.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // send is inline with reified T, so body<T>() knows each caller's type. Decoding
            // happens inside the try, so a body that does not match T also goes to
            // parseNetworkError.
            response.body<T>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
