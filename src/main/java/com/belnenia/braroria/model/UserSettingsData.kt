package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/**
 * A user's settings (local table UserSettings, synced to the server). Defaults follow the table's
 * column defaults. [theme] is the stored theme, [themeKey] the one chosen since loading.
 */
@Serializable
data class UserSettingsData(
    val id: String,
    val userId: String,
    val darkMode: Boolean = true,
    val theme: String = "night",
    val language: String = "en",
    val targetDailyXp: Int = 50,
    val soundEnabled: Boolean = true,
    val notificationsEnabled: Boolean = true,
    val themeKey: String? = null,
    val optOutOfLeaderboards: Boolean = false,
    val showActivityToFriends: Boolean = true,
    val allowProgressSharing: Boolean = true,
    val dailyReminderEnabled: Boolean = true,
    val dailyReminderTime: String = "09:00",
    val streakWarningsEnabled: Boolean = true,
    val achievementNotificationsEnabled: Boolean = true,
    val dailyGoalNotificationsEnabled: Boolean = true,
    val socialNotificationsEnabled: Boolean = true,
    val weeklySummaryEnabled: Boolean = true,
    val enableHapticFeedback: Boolean = true,
    val enableAudioAutoPlay: Boolean = true,
    val skipAudioQuestions: Boolean = false,
    val audioPlaybackSpeed: Float = 1.0f,
    val reduceAnimations: Boolean = false,
    val hasSeenLearningTutorial: Boolean = false,
    val analyticsEnabled: Boolean = true,
    val dailyGoalMinutes: Int? = null,
    val fontSize: Int? = null,
    val lastSyncedAt: Long? = null,
    val deviceId: String? = null,
    val createdAt: Long,
    val updatedAt: Long
) {
    /** The theme to apply and store: the chosen [themeKey], else the stored [theme]. */
    fun resolvedTheme(): String = themeKey ?: theme
}
