package com.belnenia.braroria.network

import com.belnenia.braroria.model.AppError
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.game.MiniGameDifficulty
import model.game.NamePlaceSession

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    suspend fun generateNamePlace(
        count: Int = 10,
        difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
        mode: String = "MCQ"
    ): NamePlaceSession = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.prepareGet("$baseUrl/api/mini-games/name-place/generate") {
                parameter("count", count)
                parameter("difficulty", difficulty.name)
                parameter("mode", mode)
                contentType(ContentType.Application.Json)
            }.execute()

            if (!response.status.isSuccess()) {
                // A failed body read yields null, so the status error is still reported instead of
                // the read exception.
                val errorBody = try {
                    response.bodyAsText()
                } catch (_: Exception) {
                    null
                }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }

            // Deserialization failures here also fall into the generic catch and go through
            // parseNetworkError.
            response.body<NamePlaceSession>()
        } catch (e: AppError) {
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
