/*
 * Serializable shapes for one-to-one challenges, either global or within a class. They cover
 * listing and creating challenges, submitting a score and reading results. ChallengeAnswerData
 * gives every game type one answer format: a per-question list plus a summary. Fields without
 * defaults must be present when decoding, while defaulted ones may be missing from the JSON.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** A one-to-one challenge between two users, outside any class. */
@Serializable
data class GlobalChallengeData(
    val id: String,
    val status: String,
    val gameType: String,
    val difficulty: String? = null,
    val challengerId: String,
    val challengerName: String? = null,
    val challengerScore: Int? = null,
    val challengedId: String,
    val challengedName: String? = null,
    val challengedScore: Int? = null,
    val winnerId: String? = null
)

/** A challenge between two members of a class. */
@Serializable
data class PeerChallengeData(
    val id: String,
    val classId: String,
    val status: String,
    val gameType: String,
    val difficulty: String? = null,
    val challengerId: String,
    val challengerName: String? = null,
    val challengerScore: Int? = null,
    val challengedId: String,
    val challengedName: String? = null,
    val challengedScore: Int? = null,
    val winnerId: String? = null
)

/**
 * When the challenges field is missing, the list decodes as empty rather than failing.
 */
@Serializable
data class GlobalChallengeListResponse(
    val challenges: List<GlobalChallengeData> = emptyList()
)

/**
 * Here difficulty is a required string, while the challenge data classes allow it to be null.
 */
@Serializable
data class CreateGlobalChallengeRequest(
    val challengedId: String,
    val gameType: String,
    val difficulty: String
)

/**
 * Has the same three required fields as CreateGlobalChallengeRequest, so both serialize to the
 * same JSON shape.
 */
@Serializable
data class CreateChallengeRequestData(
    val challengedId: String,
    val gameType: String,
    val difficulty: String
)

/** Score (and optionally the answers) a player submits at the end of a challenge game. */
@Serializable
data class SubmitChallengeScoreRequestData(
    val score: Int,
    val answerData: ChallengeAnswerData? = null
)

/** Results of a completed challenge: both scores and, where sent, both players' answers. */
@Serializable
data class ChallengeResultsResponse(
    val winnerId: String? = null,
    val isTie: Boolean = false,
    val challengerScore: Int? = null,
    val challengedScore: Int? = null,
    val challengerName: String? = null,
    val challengedName: String? = null,
    val challengerAnswers: ChallengeAnswerData? = null,
    val challengedAnswers: ChallengeAnswerData? = null
)

/** Class-wide challenge settings; the client reads none of its fields yet. */
@Serializable
class ChallengeSettingsData

/** One game's answers, in a form shared by every game type. [state] names the game type. */
@Serializable
data class ChallengeAnswerData(
    val state: String,
    val answers: List<ChallengeQuestionAnswer>,
    val totalTimeMs: Long,
    val summary: ChallengeAnswerSummary
)

/**
 * One question's answer and how long it took. detail optionally carries extra string key/value
 * data and may be absent.
 */
@Serializable
data class ChallengeQuestionAnswer(
    val questionId: String,
    val prompt: String,
    val submittedAnswer: String,
    val expectedAnswer: String,
    val correct: Boolean,
    val timeMs: Long,
    val detail: Map<String, String>? = null
)

/** [accuracyPercent] is a fraction from 0 to 1. */
@Serializable
data class ChallengeAnswerSummary(
    val correctCount: Int,
    val totalQuestions: Int,
    val averageTimePerQuestionMs: Long,
    val longestStreak: Int,
    val accuracyPercent: Float
)
