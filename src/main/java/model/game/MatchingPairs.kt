/*
 * Matching-pairs wire types: the session holds Cornish–English pairs, and the result request sends
 * per-pair wrong attempts and time, plus total time, moves and pair count.
 */
package model.game

import kotlinx.serialization.Serializable

@Serializable
data class MatchingPairsSession(
    val sessionId: String,
    val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    val questions: List<MatchingPairsQuestion> = emptyList(),
)

/**
 * One pair: the Cornish word on the left, its English translation on the right.
 */
@Serializable
data class MatchingPairsQuestion(
    val id: String,
    val cornishWord: String,
    val englishTranslation: String,
)

@Serializable
data class MatchingPairsAnswer(
    val questionId: String,
    val incorrectAttempts: Int,
    val timeTakenMs: Long,
) {
    /**
     * attempts reads incorrectAttempts, so it counts only wrong tries; neither getter is
     * serialized.
     */
    val attempts: Int get() = incorrectAttempts
    val timeMs: Long get() = timeTakenMs
}

@Serializable
data class MatchingPairsResultRequest(
    val sessionId: String,
    val answers: List<MatchingPairsAnswer>,
    val timeTakenMs: Long,
    val moves: Int,
    val difficulty: MiniGameDifficulty,
    val totalPairs: Int,
)
