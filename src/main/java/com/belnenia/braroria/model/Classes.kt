/*
 * Serializable shapes for study classes: class data, membership, invitations, assignments with
 * their items and the student's submissions, and live quiz sessions with leaderboards. List
 * wrappers default to empty lists, so a missing array decodes as no entries. Assignment progress
 * pairs each item with an optional submission.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** A study class as the join and detail endpoints return it. */
@Serializable
data class ClassData(
    val id: String,
    val leaderboardEnabled: Boolean = false,
    val name: String = "",
    val description: String? = null,
    val memberCount: Int = 0
)

/** A class in the enrolled/teaching lists. */
@Serializable
data class ClassSummaryData(
    val id: String,
    val name: String,
    val leaderboardEnabled: Boolean = false,
    val isArchived: Boolean = false
)

/**
 * A missing classes field decodes as an empty list.
 */
@Serializable
data class ClassListResponseData(
    val classes: List<ClassSummaryData> = emptyList()
)

/** Answer of `POST /api/classes/join`; [classInfo] is set when [success]. */
@Serializable
data class JoinClassResponseData(
    val success: Boolean,
    val classInfo: ClassData? = null,
    val error: String? = null
)

/**
 * A member has both its own id and a userId, kept as separate fields. Display name and avatar
 * fields are optional.
 */
@Serializable
data class ClassMemberData(
    val id: String,
    val userId: String,
    val displayName: String? = null,
    val avatarEmoji: String? = null,
    val profilePictureUrl: String? = null
)

@Serializable
data class ClassMemberListData(
    val members: List<ClassMemberData> = emptyList()
)

/**
 * Declares no fields, so nothing of an invitation can be read beyond its presence in a list.
 */
@Serializable
class ClassInvitationData

/**
 * A missing invitations field decodes as an empty list, so a count of zero and an absent field
 * look the same.
 */
@Serializable
data class ClassInvitationListData(
    val invitations: List<ClassInvitationData> = emptyList()
)

/** An assignment as listed for a class. [dueAt] is epoch milliseconds. */
@Serializable
data class AssignmentSummaryData(
    val id: String,
    val title: String,
    val description: String? = null,
    val dueAt: Long,
    val completionCriteria: String,
    val completionThreshold: Int? = null,
    val itemCount: Int = 0
)

/**
 * A missing assignments field decodes as an empty list.
 */
@Serializable
data class AssignmentListData(
    val assignments: List<AssignmentSummaryData> = emptyList()
)

/** The signed-in student's progress on one assignment. */
@Serializable
data class MyAssignmentProgressData(
    val assignment: AssignmentSummaryData,
    val items: List<AssignmentItemWithSubmissionData> = emptyList()
)

/**
 * One task of an assignment. [itemType] is e.g. LESSON, MINI_GAME, COURSE, GRAMMAR_EXERCISE;
 * [referenceId] points at the lesson, game name, course or rule it launches.
 */
@Serializable
data class AssignmentItemData(
    val id: String,
    val orderNumber: Int,
    val itemType: String,
    val referenceId: String? = null,
    val resolvedCourseId: String? = null
)

/** The student's submission for an item; [status] is NOT_STARTED, IN_PROGRESS or COMPLETED. */
@Serializable
data class AssignmentSubmissionData(
    val status: String,
    val score: Double? = null,
    val maxScore: Double? = null,
    val xpEarned: Int? = null
)

/**
 * submission defaults to null and may be absent from the JSON.
 */
@Serializable
data class AssignmentItemWithSubmissionData(
    val item: AssignmentItemData,
    val submission: AssignmentSubmissionData? = null
)

/** A live class quiz session and its questions, in order. */
@Serializable
data class LiveSessionSummaryData(
    val id: String,
    val title: String = "",
    val status: String = "",
    val questions: List<LiveSessionQuestionData> = emptyList(),
    val participantCount: Int = 0
)

/**
 * correctAnswer and timeLimitSeconds are required, so decoding fails without them. options
 * defaults to an empty list when missing.
 */
@Serializable
data class LiveSessionQuestionData(
    val id: String,
    val correctAnswer: String,
    val timeLimitSeconds: Int,
    val questionText: String = "",
    val options: List<String> = emptyList()
)

/**
 * rank comes from the server, and the client does not compute it from points.
 */
@Serializable
data class LiveSessionLeaderboardEntryData(
    val rank: Int,
    val userId: String,
    val displayName: String? = null,
    val points: Int = 0,
    val correctCount: Int = 0
)

/**
 * A session together with its current leaderboard, which is empty when none is sent.
 */
@Serializable
data class LiveSessionDetailData(
    val session: LiveSessionSummaryData,
    val leaderboard: List<LiveSessionLeaderboardEntryData> = emptyList()
)

/** Server verdict on a live-session answer. */
@Serializable
data class LiveSessionResponseData(
    val isCorrect: Boolean,
    val pointsAwarded: Int
)
