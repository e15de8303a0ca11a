/*
 * Describes the wire data of friends, the activity feed and leaderboards. A friend is added by
 * email through AddFriendRequest, and a lookup by email returns a user together with the caller's
 * FriendStatus towards them. Friends, activities and leaderboard entries each arrive wrapped in a
 * response whose list defaults to empty. The leaderboard scope and period enums are not
 * serializable; they are only turned into query values.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** Friendship state with another user, as `/friends/status/{id}` names it. */
@Serializable
enum class FriendStatus {
    NONE,
    PENDING,
    ACCEPTED
}

/** A friendship or friend request with the user [friendId]. */
@Serializable
data class FriendRelationship(
    val friendId: String,
    val displayName: String = "",
    val email: String? = null,
    val avatarEmoji: String? = null,
    val profilePictureUrl: String? = null
)

@Serializable
data class FriendListResponse(
    val friends: List<FriendRelationship> = emptyList()
)

@Serializable
data class AddFriendRequest(
    val friendEmail: String
)

/** A user found by email, with the caller's friend status towards them. */
@Serializable
data class UserLookupResult(
    val userId: String,
    val displayName: String,
    val email: String? = null,
    val avatarEmoji: String? = null,
    val profilePictureUrl: String? = null,
    val friendStatus: FriendStatus = FriendStatus.NONE
)

@Serializable
enum class ActivityType {
    /**
     * Decoded by constant name, so an activity type the client has no constant for cannot be read
     * into this enum.
     */
    STREAK_MILESTONE,
    LESSON_COMPLETED,
    XP_MILESTONE,
    DAILY_GOAL_ACHIEVED
}

/** One friend activity. [metadata] holds the day count or XP of a milestone; [timestamp] is epoch ms. */
@Serializable
data class ActivityFeedItem(
    val userName: String,
    val profilePictureUrl: String? = null,
    val avatarEmoji: String? = null,
    val activityType: ActivityType,
    val metadata: String = "",
    val timestamp: Long
)

@Serializable
data class ActivityFeedResponse(
    val activities: List<ActivityFeedItem> = emptyList()
)

/** Leaderboard scope; sent lowercased as the `scope` query value. */
enum class LeaderboardScope {
    /**
     * The query value is the lowercased constant name, e.g. FRIENDS gives friends, so renaming a
     * constant changes the request.
     */
    GLOBAL,
    FRIENDS
}

/** Leaderboard period; sent lowercased as the `period` query value. */
enum class LeaderboardPeriod {
    WEEKLY
}

@Serializable
data class LeaderboardEntry(
    val rank: Int,
    val userId: String,
    val displayName: String,
    val profilePictureUrl: String? = null,
    val avatarEmoji: String? = null,
    val xp: Int
)

@Serializable
data class LeaderboardResponse(
    val entries: List<LeaderboardEntry> = emptyList()
)
