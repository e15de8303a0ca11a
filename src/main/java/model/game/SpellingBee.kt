/*
 * Spelling-bee wire types: the session lists words to spell from a recording, and the result
 * request sends each typed answer with its correctness and time, plus the total time.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class SpellingBeeSession(
    val sessionId: String,
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    val questions: List<SpellingBeeQuestion> = emptyList(),
)

/**
 * A word to spell from its recording.
 */
@Serializable
data class SpellingBeeQuestion(
    val id: String,
    val audioUrl: String? = null,
    val cornishWord: String,
    val hint: String? = null,
)

@Serializable
data class SpellingBeeAnswer(
    val questionId: String,
    val providedAnswer: String,
    val isCorrect: Boolean,
    val timeTakenMs: Long,
) {
    /**
     * typedWord, correct and timeMs only alias stored fields; having no backing fields, they are
     * left out of serialization.
     */
    val typedWord: String get() = providedAnswer
    val correct: Boolean get() = isCorrect
    val timeMs: Long get() = timeTakenMs
}

@Serializable
data class SpellingBeeResultRequest(
    val sessionId: String,
    val answers: List<SpellingBeeAnswer>,
    val totalTimeMs: Long,
)
