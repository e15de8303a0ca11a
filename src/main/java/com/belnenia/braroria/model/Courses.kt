/*
 * Serializable shapes for courses, lessons and items, from browse pages down to a single item's
 * detail. Progress values are fractions from 0 to 1, stored as Double in some classes and Float in
 * ActiveCourseItem. Most fields carry defaults, so partial JSON still decodes, but required fields
 * such as names and ids must be present.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** One page of a list endpoint; [hasNext] says whether a further page exists. */
@Serializable
data class PaginatedResponse<T>(
    val data: List<T> = emptyList(),
    val hasNext: Boolean = false
)

/** A course in the browse catalogue; [progress] runs from 0 to 1. */
@Serializable
data class CourseBrowseItem(
    val id: String,
    val name: String = "",
    val description: String? = null,
    val creator: CreatorInfo? = null,
    val lessonCount: Int = 0,
    val thumbnailUrl: String? = null,
    val accentColor: String? = null,
    val progress: Double = 0.0,
    val sessionCompletedToday: Boolean = false,
    val friendsLearning: List<FriendLearning> = emptyList()
)

/** A course the user has started; [progress] runs from 0 to 1. */
@Serializable
data class ActiveCourseItem(
    val id: String,
    val name: String,
    val progress: Float = 0f,
    val currentLessonName: String? = null,
    val hasActiveSession: Boolean = false
)

/**
 * Only name is required, and id may be left out of the JSON.
 */
@Serializable
data class CreatorInfo(
    val id: String = "",
    val name: String
)

/**
 * A missing creators field decodes as an empty list.
 */
@Serializable
data class CreatorsResponse(
    val creators: List<CreatorInfo> = emptyList()
)

/** A friend learning the same course. */
@Serializable
data class FriendLearning(
    val avatarEmoji: String
)

/** A course with its header data; [accentColor] is a hex colour such as "#4A9B9B". */
@Serializable
data class CourseDetailData(
    val name: String,
    val description: String? = null,
    val creator: CreatorInfo? = null,
    val lessonCount: Int = 0,
    val itemCount: Int = 0,
    val bannerUrl: String? = null,
    val accentColor: String
)

/** A lesson of a course with the user's progress; [sequence] counts from 0. */
@Serializable
data class LessonProgressData(
    val id: String,
    val name: String,
    val sequence: Int,
    val thumbnailUrl: String? = null,
    val accentColor: String? = null,
    val itemCount: Int = 0,
    val masteredCount: Int = 0,
    val isUnlocked: Boolean = false,
    val isCompleted: Boolean = false
)

/** A course with its lessons and the user's progress in it; [overallProgress] runs from 0 to 1. */
@Serializable
data class CourseDetailResponse(
    val course: CourseDetailData,
    val lessons: List<LessonProgressData> = emptyList(),
    val overallProgress: Double = 0.0,
    val courseStreak: Int = 0,
    val sessionCompletedToday: Boolean = false,
    val hasActiveSession: Boolean = false,
    val currentLessonName: String? = null,
    val currentLessonId: String? = null
)

/**
 * Only name and courseName are required.
 */
@Serializable
data class LessonDetailData(
    val name: String,
    val courseName: String,
    val description: String? = null,
    val thumbnailUrl: String? = null,
    val accentColor: String? = null
)

/** An item of a lesson with whether the user has mastered it. */
@Serializable
data class ItemProgressData(
    val id: String,
    val cornishText: String,
    val englishText: String,
    val partOfSpeech: String? = null,
    val isMastered: Boolean = false
)

/**
 * Unlock and completion flags default to false when absent.
 */
@Serializable
data class LessonDetailResponse(
    val lesson: LessonDetailData,
    val items: List<ItemProgressData> = emptyList(),
    val isUnlocked: Boolean = false,
    val isCompleted: Boolean = false
)

/**
 * links is nullable rather than defaulting to empty, so callers must tell an absent list from an
 * empty one.
 */
@Serializable
data class ItemDetailData(
    val cornishText: String,
    val englishText: String = "",
    val audioUrl: String? = null,
    val imageUrl: String? = null,
    val links: List<LearnableItemLinkData>? = null,
    val courseId: String? = null,
    val lessonId: String? = null
)

/** The user's progress on one item; the client reads none of its fields yet. */
@Serializable
class ItemProgressInfo

/**
 * progress is optional and defaults to null.
 */
@Serializable
data class ItemDetailResponse(
    val item: ItemDetailData,
    val progress: ItemProgressInfo? = null
)
