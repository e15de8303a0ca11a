package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.MiniGameResultResponse
import model.game.NamePlaceResultRequest

/**
 * Client-side service for the mini-game REST API.
 *
 * Covers the Name-Place-Animal-Thing mini-game:
 * [submitNamePlaceResult].
 *
 * All methods propagate [AppError] on failure.
 *
 * @param httpClient Configured Ktor [HttpClient].
 * @param baseUrl    Base URL of the backend server, e.g. "https://api.example.com".
 */
class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    // -------------------------------------------------------------------
    // POST /api/mini-games/name-place/result — submit mini-game result
    // -------------------------------------------------------------------

    /**
     * Submits the result of a Name-Place-Animal-Thing mini-game round.
     *
     * @param request [NamePlaceResultRequest] describing the round's result.
     * @return [MiniGameResultResponse] returned by the server.
     * @throws AppError on any failure.
     */
    suspend fun submitNamePlaceResult(request: NamePlaceResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/name-place/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                if (response.status.isSuccess()) {
                    response.body<MiniGameResultResponse>()
                } else {
                    // A failure while reading the error body yields null, so the status-based
                    // error is still thrown instead of a network error.
                    val body = try { response.bodyAsText() } catch (e: Exception) { null }
                    throw HttpErrorHandler.parseHttpError(response, body)
                }
            } catch (e: AppError) {
                // The error built from a non-success status is thrown inside this try, so it is
                // rethrown unchanged here to keep the generic handler below from rewrapping it.
                throw e
            } catch (e: Exception) {
                // Any other failure, including one while decoding a successful response body, is
                // mapped here.
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
}
