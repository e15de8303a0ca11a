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

import model.game.CrosswordResultRequest
import model.game.MiniGameResultResponse

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Отправляет результат кроссворда на сервер.
     *
     * @param request Данные о результате кроссворда
     * @return Обновленный счет и новые достижения
     * @throws AppError в случае ошибки
     */
    suspend fun submitCrosswordResult(request: CrosswordResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/crossword/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                if (!response.status.isSuccess()) {
                    // An unreadable error body becomes null, so the error still comes from the
                    // status rather than the read failure.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (_: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // A body that fails to deserialize reaches the generic catch and becomes a network
                // error.
                response.body()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
}
