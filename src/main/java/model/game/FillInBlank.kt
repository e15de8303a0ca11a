/*
 * Models a fill-in-the-blank round. A start request asks for a difficulty and a question count,
 * the server answers with a session of questions, and the player's answers are posted back with
 * the total time.
 */
package model.game

import kotlinx.serialization.Serializable

/**
 * When totalQuestions is absent it defaults to the number of questions received, so ten questions
 * give 10.
 */
@Serializable
data class FillInBlankSession(
    val sessionId: String,
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    val questions: List<FillInBlankQuestion> = emptyList(),
    val totalQuestions: Int = questions.size,
    val timeLimitSeconds: Int? = null,
)

/**
 * A sentence with one blank; `options` are offered for multiple choice.
 */
@Serializable
data class FillInBlankQuestion(
    val id: String,
    val sentence: String,
    val correctAnswer: String,
    val options: List<String>? = null,
    val hint: String = "",
    val timeLimitSeconds: Int = 60,
)

@Serializable
data class StartFillInBlankRequest(
    val difficulty: MiniGameDifficulty,
    val questionCount: Int,
)

/**
 * The alias getters have no backing fields, so only the four constructor values are serialized.
 */
@Serializable
data class FillInBlankAnswer(
    val questionId: String,
    val userAnswer: String,
    val isCorrect: Boolean,
    val timeSpentMs: Long,
) {
    val submittedAnswer: String get() = userAnswer
    val correct: Boolean get() = isCorrect
    val timeMs: Long get() = timeSpentMs
}

@Serializable
data class FillInBlankResultRequest(
    val sessionId: String,
    val answers: List<FillInBlankAnswer>,
    val totalTimeMs: Long,
)
