/*
 * Holds one immutable snapshot of a spelling bee game screen: loading and error status, the
 * session and its questions, the current question and typed answer, score counts, completion and
 * result submission, timer and audio playback. The derived properties below are computed from
 * these fields on each read, so every copy keeps them consistent with its own values.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.MiniGameDifficulty
import model.game.MiniGameResultResponse
import model.game.SpellingBeeAnswer
import model.game.SpellingBeeQuestion
import model.game.SpellingBeeSession

data class SpellingBeeUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val session: SpellingBeeSession? = null,
    val questions: List<SpellingBeeQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: SpellingBeeQuestion? = null,
    val currentAnswer: String = "",
    val isAnswerSubmitted: Boolean = false,
    val isCurrentAnswerCorrect: Boolean = false,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val isComplete: Boolean = false,
    val feedbackMessage: String? = null,
    val isGameStarted: Boolean = false,
    val gameResult: MiniGameResultResponse? = null,
    val isSubmittingResult: Boolean = false,
    val answers: List<SpellingBeeAnswer> = emptyList(),
    val uncelebratedAchievements: List<GameAchievement> = emptyList(),
    val timeRemainingSeconds: Int = 0,
    val isTimerRunning: Boolean = false,
    val currentStreak: Int = 0,
    val currentlyPlayingUrl: String? = null,
    val isPlayingAudio: Boolean = false
) {
    val totalQuestions: Int
        get() = questions.size

    /**
     * For example, index 3 of 10 questions gives 0.3; with no questions it returns 0 instead of
     * dividing 0 by 0, which would give NaN.
     */
    val progress: Float
        get() = if (totalQuestions > 0) currentQuestionIndex.toFloat() / totalQuestions.toFloat() else 0f

    /**
     * A whitespace-only answer counts as empty, and once an answer is submitted this stays false
     * so it cannot be submitted twice.
     */
    val canSubmit: Boolean
        get() = currentAnswer.isNotBlank() && !isAnswerSubmitted

    /**
     * Null means no time limit; this happens both for EASY and when no session is loaded yet.
     */
    val timePerQuestion: Int?
        get() = when (session?.difficulty) {
            MiniGameDifficulty.EASY -> null // No timer
            MiniGameDifficulty.MEDIUM -> 15
            MiniGameDifficulty.HARD -> 10
            null -> null
        }
}
