/*
 * Word-scramble wire types: each question gives scrambled letters with optional extras and a hint,
 * and the result request sends each submitted word with its correctness and time, plus difficulty
 * and hints used.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class WordScrambleSession(
    val sessionId: String,
    val questions: List<WordScrambleQuestion> = emptyList(),
)

/**
 * One scrambled word; `distractors` are extra letters mixed into the pool.
 */
@Serializable
data class WordScrambleQuestion(
    val id: String,
    val scrambledLetters: List<String>,
    val correctWord: String,
    val distractors: List<String>? = null,
    val hint: String? = null,
    val lemmaId: String? = null,
)

@Serializable
data class WordScrambleAnswer(
    val questionId: String,
    val userWord: String,
    val isCorrect: Boolean,
    val responseTimeMs: Long,
) {
    /**
     * Unserialized getters over userWord, isCorrect and responseTimeMs.
     */
    val submittedWord: String get() = userWord
    val correct: Boolean get() = isCorrect
    val timeMs: Long get() = responseTimeMs
}

@Serializable
data class WordScrambleResultRequest(
    val sessionId: String,
    val answers: List<WordScrambleAnswer>,
    val totalTimeMs: Long,
    val difficulty: MiniGameDifficulty,
    val hintsUsed: Int = 0,
)
