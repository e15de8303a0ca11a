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
import model.game.WordSearchResultRequest

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Submit a word search game result.
     */
    suspend fun submitWordSearchResult(request: WordSearchResultRequest): MiniGameResultResponse =
        withContext(Dispatchers.Default) {
            try {
                val response = httpClient.post("$baseUrl/api/mini-games/word-search/result") {
                    contentType(ContentType.Application.Json)
                    setBody(request)
                }

                if (!response.status.isSuccess()) {
                    // Reading the error body can itself fail; falling back to null still lets the
                    // status be turned into an error.
                    val errorBody = try {
                        response.bodyAsText()
                    } catch (e: Exception) {
                        null
                    }
                    throw HttpErrorHandler.parseHttpError(response, errorBody)
                }

                // A body that fails to decode lands in the generic catch and goes through
                // parseNetworkError.
                response.body<MiniGameResultResponse>()
            } catch (e: AppError) {
                throw e
            } catch (e: Exception) {
                throw HttpErrorHandler.parseNetworkError(e)
            }
        }

}
