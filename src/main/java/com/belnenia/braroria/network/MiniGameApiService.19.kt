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
import model.game.ListeningChallengeResultRequest
import model.game.MiniGameResultResponse

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    // Sends a listening challenge result to the server and returns the parsed response or a mapped error.
    suspend fun submitListeningChallengeResult(
        request: ListeningChallengeResultRequest
    ): MiniGameResultResponse = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/listening-challenge/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (!response.status.isSuccess()) {
                // If reading the error body fails, null is passed, so the status-based error is
                // still thrown.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
            // A response body that fails to deserialize is mapped as a network error by the
            // generic catch.
            response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
