package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.MiniGameResultResponse
import model.game.WordScrambleResultRequest

/**
 * Client for the mini-game API.
 */
class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Posts the result as JSON. A non-2xx status is thrown through parseHttpError, and any other
     * failure goes through parseNetworkError.
     */
    suspend fun submitWordScrambleResult(request: WordScrambleResultRequest): MiniGameResultResponse {
        return withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/word-scramble/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }
                if (!response.status.isSuccess()) {
                    // The error body is optional; a failure to read it is ignored
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }
                // A body that fails to deserialize is handled by the generic catch.
                response.body<MiniGameResultResponse>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
    }
}
