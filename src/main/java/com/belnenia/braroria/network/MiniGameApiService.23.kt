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
import model.game.MatchingPairsResultRequest
import model.game.MiniGameResultResponse

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    suspend fun submitMatchingPairsResult(request: MatchingPairsResultRequest): MiniGameResultResponse = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/matching-pairs/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            // Non-success statuses are handled before decoding, so an error body is never parsed
            // as a result.
            if (!response.status.isSuccess()) {
                // Try to parse error message from body
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            return@withContext response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            // AppError is rethrown as is, so the error built from an HTTP failure above is not
            // rewrapped as a network error by the generic catch below.
            throw e
        } catch (e: Exception) {
            // Any other failure, including decoding the response body, becomes a network error.
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
