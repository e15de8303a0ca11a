/*
 * Mirrors stored user settings into the view model's UI state, copying each preference field into
 * it whenever the repository emits.
 */
package unnamed

import com.belnenia.braroria.settings.UserSettingsRepository
import com.belnenia.braroria.settings.toYeth
import com.belnenia.patron.Yeth
import kotlinx.coroutines.flow.update
import model.game.KwysvaState

/**
 * Collecting does not return until the settings flow completes or the calling coroutine is
 * cancelled, so any code after this call waits until then.
 */
suspend fun BraroriaViewModel.collectSettings(repo: UserSettingsRepository) {
    repo.settings.collect { settings ->
        if (settings != null) {
            // If toYeth yields null, the language falls back to Yeth.English.
            val language = settings.language.toYeth() ?: Yeth.English
            // update applies the copy atomically and re-runs the lambda if another writer changed
            // the state in between. Fields not listed in copy keep their current values.
            _uiState.update {
                it.copy(yeth =   language,
                    theme =   settings.resolvedTheme(),
                    targetDailyXp =   settings.targetDailyXp,
                    optOutOfLeaderboards =   settings.optOutOfLeaderboards,
                    showActivityToFriends =   settings.showActivityToFriends,
                    allowProgressSharing =   settings.allowProgressSharing,
                    dailyReminderEnabled =   settings.dailyReminderEnabled,
                    streakWarningsEnabled =   settings.streakWarningsEnabled,
                    achievementNotificationsEnabled =   settings.achievementNotificationsEnabled,
                    dailyGoalNotificationsEnabled =   settings.dailyGoalNotificationsEnabled,
                    socialNotificationsEnabled =   settings.socialNotificationsEnabled,
                    weeklySummaryEnabled =   settings.weeklySummaryEnabled,
                    enableHapticFeedback =   settings.enableHapticFeedback,
                    enableAudioAutoPlay =   settings.enableAudioAutoPlay,
                    skipAudioQuestions =   settings.skipAudioQuestions,
                    dailyReminderTime =   settings.dailyReminderTime,
                    audioPlaybackSpeed =   settings.audioPlaybackSpeed,
                    reduceAnimations =   settings.reduceAnimations,
                    analyticsEnabled =   settings.analyticsEnabled)
            }
        }
    }
}
