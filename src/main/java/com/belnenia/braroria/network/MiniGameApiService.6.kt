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
import model.game.SentenceBuilderResultRequest

private const val SENTENCE_BUILDER_RESULT_PATH = "/api/mini-games/sentence-builder/result"

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    /**
     * POST /api/mini-games/sentence-builder/result
     */
    suspend fun submitSentenceBuilderResult(request: SentenceBuilderResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                // baseUrl is joined to the path as-is, with no separator added.
                val response: HttpResponse = httpClient.post("$baseUrl$SENTENCE_BUILDER_RESULT_PATH") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                if (!response.status.isSuccess()) {
                    // The error body is optional; a failure to read it still yields an HTTP error.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // A failure to deserialize the success body falls to the Exception catch and is
                // reported through parseNetworkError.
                response.body<MiniGameResultResponse>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }
}
