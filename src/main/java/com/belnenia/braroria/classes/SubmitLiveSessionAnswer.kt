/*
 * Sends one answer for a live-session question to the server and records the outcome in shared
 * Compose state. The submitting flag is set before the request and cleared on each exit: a
 * non-success status, a thrown exception, or success, which also updates the counters and the
 * answer feedback.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.LiveSessionQuestionData
import com.belnenia.braroria.model.LiveSessionResponseData
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

suspend fun submitLiveSessionAnswer(
    httpClient: HttpClient,
    baseUrl: String,
    sessionId: String,
    question: LiveSessionQuestionData,
    state: MutableState<LiveSessionState>,
    answer: String,
) {
    state.value = state.value.copy(isSubmittingAnswer = true)

    try {
        // Elapsed time is the time limit minus the time remaining, scaled to milliseconds; for
        // example, a limit of 30 with 12 remaining gives 18000.
        val timeSpentMs = (question.timeLimitSeconds - state.value.timeRemaining) * 1000L

        val response = httpClient.post("$baseUrl/api/live-sessions/$sessionId/respond") {
            contentType(ContentType.Application.Json)
            // Every map value is a string, so the response time is sent as text.
            setBody(mapOf(
                "questionId" to question.id,
                "answer" to answer,
                "responseTimeMs" to timeSpentMs.toString()
            ))
        }

        if (!response.status.isSuccess()) {
            state.value = state.value.copy(
                isSubmittingAnswer = false
            )
            return
        }

        // The counters change only after the response body decodes successfully.
        val result = response.body<LiveSessionResponseData>()

        state.value = state.value.copy(
            isSubmittingAnswer = false,
            questionsAnswered = state.value.questionsAnswered + 1,
            correctAnswers = if (result.isCorrect) state.value.correctAnswers + 1 else state.value.correctAnswers,
            answerFeedback = AnswerFeedback(
                isCorrect = result.isCorrect,
                correctAnswer = question.correctAnswer,
                pointsAwarded = result.pointsAwarded
            )
        )
    } catch (e: Exception) {
        // On failure the counters and feedback stay as they were, and the exception is not
        // reported anywhere.
        state.value = state.value.copy(
            isSubmittingAnswer = false
        )
    }
}
