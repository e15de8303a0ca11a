/*
 * Fetches one live session's detail over HTTP and writes the result into a Compose MutableState,
 * copying the current value so fields it doesn't set are kept. A handled outcome ends with
 * isLoading false and either the session and leaderboard or an error.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.LiveSessionDetailData
import com.belnenia.braroria.network.HttpErrorHandler
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

suspend fun loadLiveSession(
    httpClient: HttpClient,
    baseUrl: String,
    sessionId: String,
    state: MutableState<LiveSessionState>
) {
    // Clears any earlier error before the request, while the previous session and leaderboard stay
    // visible.
    state.value = state.value.copy(
        isLoading = true,
        error = null
    )
    try {
        val response = httpClient.get("$baseUrl/api/live-sessions/$sessionId") {
            contentType(ContentType.Application.Json)
        }

        if (!response.status.isSuccess()) {
            // Reading the error body can itself fail, so it becomes null and error parsing still
            // runs.
            val errorBody = try {
                response.bodyAsText()
            } catch (e: Exception) {
                null
            }
            state.value = state.value.copy(
                isLoading = false,
                error = HttpErrorHandler.parseHttpError(response, errorBody)
            )
            return
        }

        val detail: LiveSessionDetailData = response.body()
        state.value = state.value.copy(
            session = detail.session,
            leaderboard = detail.leaderboard,
            isLoading = false
        )
    } catch (e: AppError) {
        // An AppError is stored as it is, without going through parseNetworkError.
        state.value = state.value.copy(isLoading = false, error = e)
    } catch (e: Exception) {
        // Any other failure, such as a connection error or a body that doesn't deserialize, is
        // converted by parseNetworkError.
        state.value = state.value.copy(
            isLoading = false,
            error = HttpErrorHandler.parseNetworkError(e)
        )
    }
}
