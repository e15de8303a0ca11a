/*
 * Keeps each user's learning progress and settings in a local SQLDelight database and turns the
 * stored rows back into the app's model objects. Each save first runs an update keyed by id, then
 * reads that id back, and inserts a full row only when the read returns nothing, so one call both
 * creates and changes a record. Reads pass the generated row types through two private converters
 * that turn 0/1 Long columns into Booleans and Long counts into Int. The class keeps no state of
 * its own beyond the query object built from the driver it receives.
 */
package com.belnenia.braroria.service

import app.cash.sqldelight.async.coroutines.awaitAsList
import app.cash.sqldelight.async.coroutines.awaitAsOneOrNull
import app.cash.sqldelight.db.SqlDriver
import com.belnenia.braroria.Database
import com.belnenia.braroria.DatabaseQueries
import com.belnenia.braroria.UserProgress
import com.belnenia.braroria.UserSettings
import com.belnenia.braroria.model.UserProgressData
import com.belnenia.braroria.model.UserSettingsData

/**
 * The driver is used only to build the Database here; nothing in this class closes it, so whoever
 * creates the driver controls its lifetime.
 */
class LocalStorageService(
    sqlDriver: SqlDriver
) {
    private val database = Database(sqlDriver)
    /**
     * Every read, write and delete below goes through this single DatabaseQueries object.
     */
    private val queries: DatabaseQueries = database.databaseQueries
    
    // User Progress Operations
    suspend fun saveUserProgress(progressData: UserProgressData) {
        // Update runs before the existence check: for a new id it matches no row and the insert
        // below creates it, and for a known id it changes the row and the insert is skipped. For
        // example, saving id "a" twice inserts on the first call and updates on the second. userId
        // and learnableItemId are not passed to the update, so they keep whatever value the first
        // insert wrote.
        try {
            // First try to update existing record
            queries.updateUserProgress(
                currentStageIndex = progressData.currentStageIndex.toLong(),
                lastAnsweredCorrectlyAt = progressData.lastAnsweredCorrectlyAt,
                timesCorrectInARow = progressData.timesCorrectInARow.toLong(),
                timesSeen = progressData.timesSeen.toLong(),
                nextReviewAt = progressData.nextReviewAt,
                isMastered = if (progressData.isMastered) 1L else 0L,
                lastSyncedAt = progressData.lastSyncedAt,
                deviceId = progressData.deviceId,
                id = progressData.id
            )
            
            // Check whether a record with this id exists
            val existing = queries.selectUserProgressById(progressData.id).awaitAsOneOrNull()
            // Only the insert receives userId and learnableItemId, which makes the first save of
            // an id the one that fixes its owner and item.
            if (existing == null) {
                // Insert new record if no existing record was found
                queries.insertUserProgress(
                    id = progressData.id,
                    userId = progressData.userId,
                    learnableItemId = progressData.learnableItemId,
                    currentStageIndex = progressData.currentStageIndex.toLong(),
                    lastAnsweredCorrectlyAt = progressData.lastAnsweredCorrectlyAt,
                    timesCorrectInARow = progressData.timesCorrectInARow.toLong(),
                    timesSeen = progressData.timesSeen.toLong(),
                    nextReviewAt = progressData.nextReviewAt,
                    isMastered = if (progressData.isMastered) 1L else 0L,
                    lastSyncedAt = progressData.lastSyncedAt,
                    deviceId = progressData.deviceId
                )
            }
        } catch (e: Exception) {
            // Only the message text of the caught exception is kept, and the original is not
            // attached as a cause, so callers see a plain Exception with this prefix.
            throw Exception("Failed to save user progress: ${e.message}")
        }
    }
    
    /**
     * Items are saved one after another, each with its own update, read and possible insert. If
     * item k throws, the loop stops there and items before it stay saved. If the list repeats an
     * id, the later entry overwrites the earlier one through the update path.
     */
    suspend fun saveUserProgressBatch(progressList: List<UserProgressData>) {
        progressList.forEach { progress ->
            saveUserProgress(progress)
        }
    }
    
    suspend fun getUserProgress(userId: String): List<UserProgressData> {
        // Returns an empty list when the user has no rows; each row is converted through
        // toUserProgressData.
        return queries.selectUserProgressByUserId(userId).awaitAsList().map { it.toUserProgressData() }
    }
    
    suspend fun getUserProgressById(id: String): UserProgressData? {
        // Returns null when no row has this id.
        return queries.selectUserProgressById(id).awaitAsOneOrNull()?.toUserProgressData()
    }
    
    suspend fun getUserProgressByUserAndItem(userId: String, learnableItemId: String): UserProgressData? {
        // Expects at most one row for the user and item pair. awaitAsOneOrNull returns null when
        // there is none and throws if the query yields more than one.
        return queries.selectUserProgressByUserAndItem(userId, learnableItemId)
            .awaitAsOneOrNull()?.toUserProgressData()
    }
    
    suspend fun getUserProgressForSync(since: Long): List<UserProgressData> {
        // The since value goes to the query unchanged; the SQL decides which rows count as changed
        // after it.
        return queries.selectUserProgressForSync(since).awaitAsList().map { it.toUserProgressData() }
    }
    
    suspend fun getAllUserProgress(): List<UserProgressData> {
        // Takes no user filter, so the result may mix rows from several users.
        return queries.selectAllUserProgress().awaitAsList().map { it.toUserProgressData() }
    }
    
    suspend fun deleteUserProgress(id: String) {
        queries.removeUserProgress(id)
    }
    
    suspend fun deleteAllUserProgress() {
        // Takes no argument, so whatever this query removes is not narrowed to one user or id.
        queries.removeAllUserProgress()
    }
    
    // User Settings Operations
    suspend fun saveUserSettings(settingsData: UserSettingsData) {
        // Uses the same update-then-check-then-insert order as saveUserProgress. The theme written
        // is resolvedTheme() rather than the raw field, and reading back puts that stored value
        // into theme, so one save and load can change theme. The update leaves out userId and
        // createdAt, so both keep their values from the first insert.
        try {
            // First try to update existing record
            queries.updateUserSettings(
                darkMode = if (settingsData.darkMode) 1L else 0L,
                theme = settingsData.resolvedTheme(),
                language = settingsData.language,
                targetDailyXp = settingsData.targetDailyXp.toLong(),
                optOutOfLeaderboards = if (settingsData.optOutOfLeaderboards) 1L else 0L,
                showActivityToFriends = if (settingsData.showActivityToFriends) 1L else 0L,
                allowProgressSharing = if (settingsData.allowProgressSharing) 1L else 0L,
                dailyReminderEnabled = if (settingsData.dailyReminderEnabled) 1L else 0L,
                dailyReminderTime = settingsData.dailyReminderTime,
                streakWarningsEnabled = if (settingsData.streakWarningsEnabled) 1L else 0L,
                achievementNotificationsEnabled = if (settingsData.achievementNotificationsEnabled) 1L else 0L,
                dailyGoalNotificationsEnabled = if (settingsData.dailyGoalNotificationsEnabled) 1L else 0L,
                socialNotificationsEnabled = if (settingsData.socialNotificationsEnabled) 1L else 0L,
                weeklySummaryEnabled = if (settingsData.weeklySummaryEnabled) 1L else 0L,
                enableHapticFeedback = if (settingsData.enableHapticFeedback) 1L else 0L,
                enableAudioAutoPlay = if (settingsData.enableAudioAutoPlay) 1L else 0L,
                skipAudioQuestions = if (settingsData.skipAudioQuestions) 1L else 0L,
                audioPlaybackSpeed = settingsData.audioPlaybackSpeed.toDouble(),
                reduceAnimations = if (settingsData.reduceAnimations) 1L else 0L,
                hasSeenLearningTutorial = if (settingsData.hasSeenLearningTutorial) 1L else 0L,
                analyticsEnabled = if (settingsData.analyticsEnabled) 1L else 0L,
                dailyGoalMinutes = settingsData.dailyGoalMinutes?.toLong(),
                lastSyncedAt = settingsData.lastSyncedAt,
                deviceId = settingsData.deviceId,
                updatedAt = settingsData.updatedAt,
                id = settingsData.id
            )
            
            // Check whether a record with this id exists
            val existing = queries.selectUserSettingsById(settingsData.id).awaitAsOneOrNull()
            // The full insert runs only for an id not yet stored, and it is the one place
            // createdAt is written.
            if (existing == null) {
                // Insert new record if no existing record was found
                queries.insertUserSettings(
                    id = settingsData.id,
                    userId = settingsData.userId,
                    darkMode = if (settingsData.darkMode) 1L else 0L,
                    theme = settingsData.resolvedTheme(),
                    language = settingsData.language,
                    targetDailyXp = settingsData.targetDailyXp.toLong(),
                    optOutOfLeaderboards = if (settingsData.optOutOfLeaderboards) 1L else 0L,
                    showActivityToFriends = if (settingsData.showActivityToFriends) 1L else 0L,
                    allowProgressSharing = if (settingsData.allowProgressSharing) 1L else 0L,
                    dailyReminderEnabled = if (settingsData.dailyReminderEnabled) 1L else 0L,
                    dailyReminderTime = settingsData.dailyReminderTime,
                    streakWarningsEnabled = if (settingsData.streakWarningsEnabled) 1L else 0L,
                    achievementNotificationsEnabled = if (settingsData.achievementNotificationsEnabled) 1L else 0L,
                    dailyGoalNotificationsEnabled = if (settingsData.dailyGoalNotificationsEnabled) 1L else 0L,
                    socialNotificationsEnabled = if (settingsData.socialNotificationsEnabled) 1L else 0L,
                    weeklySummaryEnabled = if (settingsData.weeklySummaryEnabled) 1L else 0L,
                    enableHapticFeedback = if (settingsData.enableHapticFeedback) 1L else 0L,
                    enableAudioAutoPlay = if (settingsData.enableAudioAutoPlay) 1L else 0L,
                    skipAudioQuestions = if (settingsData.skipAudioQuestions) 1L else 0L,
                    audioPlaybackSpeed = settingsData.audioPlaybackSpeed.toDouble(),
                    reduceAnimations = if (settingsData.reduceAnimations) 1L else 0L,
                    hasSeenLearningTutorial = if (settingsData.hasSeenLearningTutorial) 1L else 0L,
                    analyticsEnabled = if (settingsData.analyticsEnabled) 1L else 0L,
                    dailyGoalMinutes = settingsData.dailyGoalMinutes?.toLong(),
                    lastSyncedAt = settingsData.lastSyncedAt,
                    deviceId = settingsData.deviceId,
                    createdAt = settingsData.createdAt,
                    updatedAt = settingsData.updatedAt
                )
            }
        } catch (e: Exception) {
            // As with progress, the original exception's type and stack trace are lost and only
            // its message is kept.
            throw Exception("Failed to save user settings: ${e.message}")
        }
    }
    
    suspend fun getUserSettings(userId: String): UserSettingsData? {
        // Assumes at most one settings row per user. A second row for the same userId makes
        // awaitAsOneOrNull throw instead of picking one.
        return queries.selectUserSettingsByUserId(userId).awaitAsOneOrNull()?.toUserSettingsData()
    }
    
    suspend fun getUserSettingsById(id: String): UserSettingsData? {
        return queries.selectUserSettingsById(id).awaitAsOneOrNull()?.toUserSettingsData()
    }
    
    suspend fun getUserSettingsForSync(since: Long): List<UserSettingsData> {
        // Filtering by since is done entirely in the query; this only converts each row.
        return queries.selectUserSettingsForSync(since).awaitAsList().map { it.toUserSettingsData() }
    }
    
    suspend fun getAllUserSettings(): List<UserSettingsData> {
        return queries.selectAllUserSettings().awaitAsList().map { it.toUserSettingsData() }
    }
    
    suspend fun deleteUserSettings(id: String) {
        // Deletes by the record id, not by userId.
        queries.removeUserSettings(id)
    }
    
    suspend fun deleteAllUserSettings() {
        queries.removeAllUserSettings()
    }
    
    // Extension functions for data conversion
    private fun UserProgress.toUserProgressData(): UserProgressData {
        // Stored 0/1 columns become Booleans by comparing with 1L, so any value other than 1 reads
        // as false; a stored 2 gives isMastered false. Counts narrow from Long to Int with toInt,
        // which wraps values outside the Int range.
        return UserProgressData(
            id = id,
            userId = userId,
            learnableItemId = learnableItemId,
            currentStageIndex = currentStageIndex.toInt(),
            lastAnsweredCorrectlyAt = lastAnsweredCorrectlyAt,
            timesCorrectInARow = timesCorrectInARow.toInt(),
            timesSeen = timesSeen.toInt(),
            nextReviewAt = nextReviewAt,
            isMastered = isMastered == 1L,
            lastSyncedAt = lastSyncedAt,
            deviceId = deviceId
        )
    }
    
    /**
     * Mirrors the writes in saveUserSettings. Booleans read as true only for 1L,
     * audioPlaybackSpeed narrows from the stored Double back to Float, and a null dailyGoalMinutes
     * stays null through ?.toInt().
     */
    private fun UserSettings.toUserSettingsData(): UserSettingsData {
        return UserSettingsData(
            id = id,
            userId = userId,
            darkMode = darkMode == 1L,
            theme = theme,
            language = language,
            targetDailyXp = targetDailyXp.toInt(),
            analyticsEnabled = analyticsEnabled == 1L,
            optOutOfLeaderboards = optOutOfLeaderboards == 1L,
            showActivityToFriends = showActivityToFriends == 1L,
            allowProgressSharing = allowProgressSharing == 1L,
            dailyReminderEnabled = dailyReminderEnabled == 1L,
            dailyReminderTime = dailyReminderTime,
            streakWarningsEnabled = streakWarningsEnabled == 1L,
            achievementNotificationsEnabled = achievementNotificationsEnabled == 1L,
            dailyGoalNotificationsEnabled = dailyGoalNotificationsEnabled == 1L,
            socialNotificationsEnabled = socialNotificationsEnabled == 1L,
            weeklySummaryEnabled = weeklySummaryEnabled == 1L,
            enableHapticFeedback = enableHapticFeedback == 1L,
            enableAudioAutoPlay = enableAudioAutoPlay == 1L,
            skipAudioQuestions = skipAudioQuestions == 1L,
            audioPlaybackSpeed = audioPlaybackSpeed.toFloat(),
            reduceAnimations = reduceAnimations == 1L,
            hasSeenLearningTutorial = hasSeenLearningTutorial == 1L,
            dailyGoalMinutes = dailyGoalMinutes?.toInt(),
            createdAt = createdAt,
            updatedAt = updatedAt,
            lastSyncedAt = lastSyncedAt,
            deviceId = deviceId
        )
    }
}
