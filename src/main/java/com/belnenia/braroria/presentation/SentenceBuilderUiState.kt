/*
 * Holds an immutable snapshot of a sentence-building mini-game screen: loading and error flags,
 * the fetched session and questions, the word pool split into available and placed words, score
 * counters, and the submitted result. Derived getters compute the question count, progress
 * fraction, the assembled sentence and whether submission is allowed, so a change means copying
 * the state with new field values.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import model.game.GameAchievement
import model.game.MiniGameResultResponse
import model.game.SentenceBuilderAnswer
import model.game.SentenceBuilderQuestion
import model.game.SentenceBuilderSession
import model.game.SentenceWord

data class SentenceBuilderUiState(
    val isLoading: Boolean = false,
    val error: AppError? = null,
    val session: SentenceBuilderSession? = null,
    val questions: List<SentenceBuilderQuestion> = emptyList(),
    val currentQuestionIndex: Int = 0,
    val currentQuestion: SentenceBuilderQuestion? = null,
    val allAvailableWords: List<SentenceWord> = emptyList(),
    val placedWordIds: Set<String> = emptySet(),
    val availableWords: List<SentenceWord> = emptyList(),
    val placedWords: List<SentenceWord> = emptyList(),
    val isAnswerSubmitted: Boolean = false,
    val isLastAnswerCorrect: Boolean = false,
    val correctCount: Int = 0,
    val incorrectCount: Int = 0,
    val isFinished: Boolean = false,
    val feedback: String? = null,
    val isLoaded: Boolean = false,
    val result: MiniGameResultResponse? = null,
    val isSubmitting: Boolean = false,
    val answers: List<SentenceBuilderAnswer> = emptyList(),
    val unlockedAchievements: List<GameAchievement> = emptyList(),
    val correctSentence: String? = null
) {
    val totalQuestions: Int get() = questions.size
    /**
     * Progress is the index divided by the question count, so index 3 of 10 gives 0.3; with no
     * questions it returns 0 instead of dividing by zero.
     */
    val progress: Float get() = if (totalQuestions > 0) currentQuestionIndex.toFloat() / totalQuestions else 0f
    /**
     * Placed words are joined with single spaces in placement order, so no placed words yields an
     * empty string.
     */
    val currentSentence: String get() = placedWords.joinToString(" ") { it.text }
    /**
     * Submission needs every slot filled, so the placed count must equal sentenceLength.
     */
    val canSubmit: Boolean
        get() =
            placedWords.isNotEmpty() && !isAnswerSubmitted && currentQuestion != null &&
                placedWords.size == currentQuestion.sentenceLength
}
