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
import model.game.GuessTheWordResultRequest
import model.game.GuessTheWordResultResponse

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Отправляет результат игры Wordle на сервер
     * @param request Запрос с информацией о результате игры
     * @return Ответ сервера с результатом игры
     * @throws AppError в случае ошибки сети или ответа сервера
     */
    suspend fun submitWordleResult(
        request: GuessTheWordResultRequest
    ): GuessTheWordResultResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/api/mini-games/wordle/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                // If the error body cannot be read, null is passed on so that the status-based
                // error is still thrown.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // A body that fails to deserialize is caught by the general handler below.
            response.body<GuessTheWordResultResponse>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }
}
