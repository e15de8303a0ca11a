package model.game

import com.belnenia.patron.Yeth
import unnamed.UserProfile

/**
 * State of the app's shared view model (BraroriaViewModel): the signed-in user and the settings
 * that collectSettings copies in from the settings repository. Defaults match a fresh install.
 */
data class KwysvaState(
    val user: UserProfile? = null,
    val loading: Boolean = false,
    val yeth: Yeth = Yeth.English,
    val theme: String? = "day",
    val targetDailyXp: Int = 50,
    val optOutOfLeaderboards: Boolean = false,
    val showActivityToFriends: Boolean = true,
    val allowProgressSharing: Boolean = true,
    val dailyReminderEnabled: Boolean = true,
    val streakWarningsEnabled: Boolean = true,
    val achievementNotificationsEnabled: Boolean = true,
    val dailyGoalNotificationsEnabled: Boolean = true,
    val socialNotificationsEnabled: Boolean = true,
    val weeklySummaryEnabled: Boolean = true,
    val enableHapticFeedback: Boolean = true,
    val enableAudioAutoPlay: Boolean = true,
    val skipAudioQuestions: Boolean = false,
    val dailyReminderTime: String? = null,
    val audioPlaybackSpeed: Float = 1.0f,
    val reduceAnimations: Boolean = false,
    val analyticsEnabled: Boolean = false,
)
