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
import model.game.SpellingBeeResultRequest

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    // Submits a spelling bee result and turns failures into app errors.
    suspend fun submitSpellingBeeResult(request: SpellingBeeResultRequest): MiniGameResultResponse = withContext(Dispatchers.Default) {
        try {
            val response: HttpResponse = httpClient.post("$baseUrl/api/mini-games/spelling-bee/result") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }
            if (response.status.isSuccess()) {
                // A body that fails to deserialize is caught below and reported as a network
                // error.
                response.body()
            } else {
                // If reading the error body fails, it becomes null so the status can still be
                // mapped to an error.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            // AppError is rethrown unchanged so the generic catch below does not wrap it again as
            // a network error.
            throw e
        } catch (e: Exception) {
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
