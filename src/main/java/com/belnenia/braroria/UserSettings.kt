package com.belnenia.braroria

/**
 * User preferences and settings
 */
data class UserSettings(
    val id: String,
    val userId: String,
    val darkMode: Long,
    val theme: String,
    val language: String,
    val targetDailyXp: Long,
    val optOutOfLeaderboards: Long,
    val showActivityToFriends: Long,
    val allowProgressSharing: Long,
    val dailyReminderEnabled: Long,
    val dailyReminderTime: String,
    val streakWarningsEnabled: Long,
    val achievementNotificationsEnabled: Long,
    val dailyGoalNotificationsEnabled: Long,
    val socialNotificationsEnabled: Long,
    val weeklySummaryEnabled: Long,
    val enableHapticFeedback: Long,
    val enableAudioAutoPlay: Long,
    val skipAudioQuestions: Long,
    val audioPlaybackSpeed: Double,
    val reduceAnimations: Long,
    val hasSeenLearningTutorial: Long,
    val analyticsEnabled: Long,
    val dailyGoalMinutes: Long?,
    val lastSyncedAt: Long?,
    val deviceId: String?,
    val createdAt: Long,
    val updatedAt: Long
)
