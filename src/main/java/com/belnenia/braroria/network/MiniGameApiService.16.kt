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
import model.game.GuessTheWordGuessRequest
import model.game.GuessTheWordGuessResponse

class MiniGameApiService(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    suspend fun submitWordleGuess(request: GuessTheWordGuessRequest): GuessTheWordGuessResponse = withContext(Dispatchers.Default) {
        try {
            // The path is appended directly, so baseUrl should not end with a slash.
            val response = httpClient.post("$baseUrl/api/mini-games/wordle/guess") {
                contentType(ContentType.Application.Json)
                setBody(request)
            }

            // Only 2xx statuses are decoded as a guess response; any other status goes to the
            // error parser.
            if (response.status.isSuccess()) {
                response.body<GuessTheWordGuessResponse>()
            } else {
                // A failure while reading the error body becomes null, so the error built from the
                // response status is still thrown instead of the read failure.
                val errorBody = try { response.bodyAsText() } catch (e: Exception) { null }
                throw HttpErrorHandler.parseHttpError(response, errorBody)
            }
        } catch (e: AppError) {
            // Re-throw AppError as-is
            throw e
        } catch (e: Exception) {
            // Convert other exceptions to AppError
            throw HttpErrorHandler.parseNetworkError(e)
        }
    }

}
