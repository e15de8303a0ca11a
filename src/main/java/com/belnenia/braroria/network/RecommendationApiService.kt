package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import model.RecommendationResponse

/**
 * API сервис для получения рекомендаций с сервера.
 */
class RecommendationApiService(
    private val httpClient: HttpClient = HttpClientFactory.instance,
    private val baseUrl: String = SERVER_URL
) {
    /**
     * Загружает готовые рекомендации с сервера.
     *
     * @throws AppError при ошибках сети или сервера
     */
    suspend fun fetchRecommendations(): RecommendationResponse = withContext(Dispatchers.Default) {
        // The AppError catch comes before the generic Exception catch so an AppError raised in
        // this block is rethrown unchanged; any other exception, from the network or from parsing,
        // goes through parseNetworkError.
        try {
            val response: HttpResponse = httpClient.get("$baseUrl/api/recommendations") {
                contentType(ContentType.Application.Json)
            }

            // Проверяем статус ответа
            if (!response.status.isSuccess()) {
                // Reading the body of a failed response can itself throw; null is passed instead
                // so the error is still built from the HTTP status.
                val errorBody = try {
                    response.bodyAsText()
                } catch (e: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Парсим тело как RecommendationResponse
            response.body<RecommendationResponse>()
        } catch (error: AppError) {
            // Уже обработанная ошибка - пробрасываем
            throw error
        } catch (error: Exception) {
            // Сетевая ошибка или ошибка парсинга
            throw HttpErrorHandler.parseNetworkError(error)
        }
    }
}
