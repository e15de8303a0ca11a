package resources

import androidx.compose.runtime.Immutable

@Immutable
class StringResources {

    // Browser Notifications
    var browserNotificationsEnabled: String = ""
        /**
         * Only code in this module can assign these texts. Callers outside it can read them but
         * not change them.
         */
        internal set
    var browserNotificationsDenied: String = ""
        internal set
    var tapToEnableNotifications: String = ""
        internal set
    var notificationsManagedBySystem: String = ""
        internal set
    var dailyReminders: String = ""
        internal set
    var dailyRemindersEnabled: String = ""
        internal set
    var dailyRemindersDisabled: String = ""
        internal set
    var streakWarnings: String = ""
        internal set
    var streakWarningsEnabled: String = ""
        internal set
    var streakWarningsDisabled: String = ""
        internal set
    var achievementNotifications: String = ""
        internal set
    var achievementNotificationsEnabled: String = ""
        internal set
    var achievementNotificationsDisabled: String = ""
        internal set
    var dailyGoalNotifications: String = ""
        internal set
    var dailyGoalNotificationsEnabled: String = ""
        internal set
    var dailyGoalNotificationsDisabled: String = ""
        internal set
    var socialNotifications: String = ""
        internal set
    var socialNotificationsEnabled: String = ""
        internal set
    var socialNotificationsDisabled: String = ""
        internal set
    var weeklySummary: String = ""
        internal set
    var weeklySummaryEnabled: String = ""
        internal set
    var weeklySummaryDisabled: String = ""
        internal set
    // Settings Sections
    var settingsGeneral: String = ""
        internal set
    var settingsLearning: String = ""
        internal set
    var settingsNotifications: String = ""
        internal set
    var settingsPrivacy: String = ""
        internal set
    // Settings Items
    var dailyGoal: String = ""
        internal set
    var dailyGoalDescription: String = ""
        internal set
    var hapticFeedback: String = ""
        internal set
    var hapticFeedbackEnabled: String = ""
        internal set
    var hapticFeedbackDisabled: String = ""
        internal set
    var autoPlayAudio: String = ""
        internal set
    var autoPlayAudioEnabled: String = ""
        internal set
    var autoPlayAudioDisabled: String = ""
        internal set
    var skipAudioQuestions: String = ""
        internal set
    var skipAudioQuestionsEnabled: String = ""
        internal set
    var skipAudioQuestionsDisabled: String = ""
        internal set
    var themeDescription: String = ""
        internal set
    var showActivityToFriends: String = ""
        internal set
    var activityVisibleToFriends: String = ""
        internal set
    var activityHiddenFromFriends: String = ""
        internal set
    var dailyReminderTime: String = ""
        internal set
    var dailyReminderTimeDescription: String = ""
        internal set
    var audioPlaybackSpeed: String = ""
        internal set
    var audioPlaybackSpeedDescription: String = ""
        internal set
    var settingsAccessibility: String = ""
        internal set
    var reduceAnimations: String = ""
        internal set
    var reduceAnimationsEnabled: String = ""
        internal set
    var reduceAnimationsDisabled: String = ""
        internal set
    // Navigation
    var home: String = ""
        internal set
    var courses: String = ""
        internal set
    var leaders: String = ""
        internal set
    var profile: String = ""
        internal set
}
