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

import model.game.HangmanResultRequest
import model.game.MiniGameResultResponse

// Submits mini-game results to the server.
class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    suspend fun submitHangmanResult(
        request: HangmanResultRequest
    ): MiniGameResultResponse = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.post(
                "$baseUrl/api/mini-games/hangman/result"
            ) {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                // If the error body cannot be read, null is passed on so the status-based error is
                // still raised.
                val errorBody = try { response.bodyAsText() } catch (_: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Only reached on a success status.
            response.body<MiniGameResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
