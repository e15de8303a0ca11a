/*
 * Immutable snapshot of a live session screen, gathering the session, the current question, answer
 * progress and status flags so that a data class copy can produce each new state.
 */
package com.belnenia.braroria.classes

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.LiveSessionLeaderboardEntryData
import com.belnenia.braroria.model.LiveSessionQuestionData
import com.belnenia.braroria.model.LiveSessionSummaryData

/**
 * Every field has a default, so LiveSessionState() gives an empty state with no session, zero
 * counts, no selection and no error.
 */
data class LiveSessionState(
    val session: LiveSessionSummaryData? = null,
    val currentQuestion: LiveSessionQuestionData? = null,
    val leaderboard: List<LiveSessionLeaderboardEntryData> = emptyList(),
    val questionsAnswered: Int = 0,
    val correctAnswers: Int = 0,
    val selectedAnswer: String? = null,
    val answerFeedback: AnswerFeedback? = null,
    val timeRemaining: Int = 0,
    val isSubmittingAnswer: Boolean = false,
    val isLoading: Boolean = false,
    val error: AppError? = null
)
