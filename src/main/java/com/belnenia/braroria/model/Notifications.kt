/*
 * Describes the wire data of the in-app inbox and of notification and privacy preferences. The
 * inbox list carries its notifications together with an unread count, while UnreadCountResponse
 * returns the count alone. Preference and privacy changes go up as partial updates in which a null
 * field keeps its current value. The preferences read wraps its data, so an absent value can be
 * told apart from real settings.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/**
 * A message in the in-app inbox. [actionType] (e.g. NAVIGATE_CHALLENGE_DETAIL) says what a tap
 * opens; [actionPayload] is a JSON object such as {"challengeId": "…"}. [createdAt] is epoch ms.
 */
@Serializable
data class InAppNotificationData(
    val id: String,
    val notificationType: String,
    val title: String,
    val body: String,
    val isRead: Boolean = false,
    val actionType: String? = null,
    val actionPayload: String? = null,
    val createdAt: Long
)

/**
 * unreadCount is its own field, not counted from notifications; when absent, the list falls back
 * to empty and the count to 0.
 */
@Serializable
data class InAppNotificationListResponse(
    val notifications: List<InAppNotificationData> = emptyList(),
    val unreadCount: Int = 0
)

/**
 * count has no default, so a body without it fails to decode.
 */
@Serializable
data class UnreadCountResponse(
    val count: Int
)

/** The user's push-notification preferences; the client reads none of its fields yet. */
@Serializable
class NotificationPreference

/** Answer of `/notifications/preferences`; a null [preferences] is an error. */
@Serializable
data class NotificationPreferenceResponse(
    val preferences: NotificationPreference? = null
)

/** Preference changes; a null field is left unchanged. */
@Serializable
data class UpdatePreferencesRequest(
    val dailyReminderEnabled: Boolean? = null,
    val dailyReminderTime: String? = null,
    val streakWarningsEnabled: Boolean? = null,
    val achievementNotificationsEnabled: Boolean? = null,
    val challengeNotificationsEnabled: Boolean? = null,
    val dailyGoalNotificationsEnabled: Boolean? = null,
    val socialNotificationsEnabled: Boolean? = null,
    val weeklySummaryEnabled: Boolean? = null,
    val timeZone: String? = null
)

/** The user's privacy settings; the client reads none of its fields yet. */
@Serializable
class PrivacySettingsData

/** Privacy changes; a null field is left unchanged. */
@Serializable
data class UpdatePrivacyRequest(
    val optOutOfLeaderboards: Boolean? = null,
    val showActivityToFriends: Boolean? = null,
    val allowProgressSharing: Boolean? = null
)
