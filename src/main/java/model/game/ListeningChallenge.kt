/*
 * Listening-challenge wire types: the session lists audio questions with an optional per-question
 * replay limit, and the result request returns each answer with its replays and time.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class ListeningChallengeSession(
    val sessionId: String,
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    val questions: List<ListeningChallengeQuestion> = emptyList(),
    val replayLimitPerQuestion: Int? = null,
)

@Serializable
data class ListeningChallengeQuestion(
    val id: String,
    val audioUrl: String? = null,
    val correctWord: String,
    val hint: String? = null,
    val options: List<String>? = null,
)

@Serializable
data class ListeningChallengeAnswer(
    val questionId: String,
    val submittedAnswer: String,
    val isCorrect: Boolean,
    val timeTakenMs: Long,
    val replaysUsed: Int = 0,
) {
    /**
     * Getters over isCorrect and timeTakenMs with no backing fields, so they are not serialized
     * and only rename the stored values.
     */
    val correct: Boolean get() = isCorrect
    val timeMs: Long get() = timeTakenMs
}

@Serializable
data class ListeningChallengeResultRequest(
    val sessionId: String,
    val difficulty: MiniGameDifficulty,
    val answers: List<ListeningChallengeAnswer>,
    val totalTimeMs: Long,
)
