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
import model.game.FillInBlankResultRequest
import model.game.MiniGameResultResponse

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    suspend fun submitFillInBlankResult(
        request: FillInBlankResultRequest
    ): MiniGameResultResponse = withContext(Dispatchers.Default) {
        try {
            val response = httpClient.post("$baseUrl/api/mini-games/fill-in-blank/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            if (!response.status.isSuccess()) {
                // An unreadable error body becomes null, so the status error is still thrown
                // rather than the read failure.
                val bodyText = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, bodyText)
            }

            response.body<MiniGameResultResponse>()
        } catch (error: AppError) {
            // Rethrow AppError unchanged so the Exception catch below does not rewrap it as a
            // network error.
            throw error
        } catch (error: Exception) {
            // Anything else thrown here, including serialization failures, goes through
            // parseNetworkError.
            throw HttpErrorHandler.parseNetworkError(error)
        }
    }
}
