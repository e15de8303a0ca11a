/*
 * Models the daily challenge. The challenge is fetched with its rounds, each round's result is
 * posted with the challenge id, a completion request returns the totals, and past days come back
 * as history entries. The secondary result constructor takes the first non-null value from each
 * group of aliases. For example, scorePoints 80 with score absent gives a score of 80, and
 * timeTakenMs 5000 beside totalTimeMs 9000 gives 5000 because it comes earlier in the chain. A
 * missing gameType and miniGameType throws IllegalArgumentException, while missing numbers become
 * 0.
 */
package model.game

import kotlinx.serialization.Serializable

/**
 * A challenge or history entry that omits its status decodes as IN_PROGRESS, not NOT_STARTED.
 */
@Serializable
enum class DailyChallengeStatus { NOT_STARTED, IN_PROGRESS, COMPLETED }

/**
 * Today's challenge; play resumes at `rounds[completedRoundCount]`.
 */
@Serializable
data class DailyChallenge(
    val id: String,
    val rounds: List<DailyChallengeRound> = emptyList(),
    val completedRoundCount: Int = 0,
    val status: DailyChallengeStatus = DailyChallengeStatus.IN_PROGRESS,
)

/**
 * One round; its fields fill the round's DailyChallengeGameRoute.
 */
@Serializable
data class DailyChallengeRound(
    val roundNumber: Int,
    val gameType: String,
    val questionCount: Int,
    val timeLimitSeconds: Int,
)

/**
 * The result of one round, handed from the game back to the challenge screen and posted to the
 * server.
 */
@Serializable
data class DailyChallengeRoundResult(
    val roundNumber: Int,
    val gameType: MiniGameType,
    val score: Int,
    val correctAnswers: Int,
    val totalQuestions: Int,
    val timeMs: Long,
) {
    /**
     * The games name the same fields in several ways (miniGameType, scorePoints, correctCount,
     * totalCount and five names for the time); this takes any of them.
     */
    constructor(
        roundNumber: Int,
        gameType: MiniGameType? = null,
        miniGameType: MiniGameType? = null,
        score: Int? = null,
        scorePoints: Int? = null,
        correctAnswers: Int? = null,
        correctCount: Int? = null,
        totalQuestions: Int? = null,
        totalCount: Int? = null,
        timeMs: Long? = null,
        timeTakenMs: Long? = null,
        timeTakenMillis: Long? = null,
        completionTimeMs: Long? = null,
        timeSpentMs: Long? = null,
        totalTimeMs: Long? = null,
    ) : this(
        roundNumber = roundNumber,
        gameType = requireNotNull(gameType ?: miniGameType) { "gameType" },
        score = score ?: scorePoints ?: 0,
        correctAnswers = correctAnswers ?: correctCount ?: 0,
        totalQuestions = totalQuestions ?: totalCount ?: 0,
        timeMs = timeMs ?: timeTakenMs ?: timeTakenMillis ?: completionTimeMs ?: timeSpentMs ?: totalTimeMs ?: 0L,
    )
}

/**
 * Posts one finished round, tied to its challenge by id.
 */
@Serializable
data class DailyChallengeRoundRequest(
    val challengeId: String,
    val roundResult: DailyChallengeRoundResult,
)

/**
 * Completion needs only the challenge id; the server replies with a DailyChallengeResult.
 */
@Serializable
data class DailyChallengeCompleteRequest(
    val challengeId: String,
)

/**
 * Returned when the whole challenge is completed.
 */
@Serializable
data class DailyChallengeResult(
    val challengeId: String,
    val totalScore: Int = 0,
    val xpEarned: Int = 0,
)

/**
 * One past day in `GET /api/daily-challenge/history`.
 */
@Serializable
data class DailyChallengeHistoryEntry(
    val challengeId: String,
    val date: String,
    val totalScore: Int = 0,
    val status: DailyChallengeStatus = DailyChallengeStatus.IN_PROGRESS,
)
