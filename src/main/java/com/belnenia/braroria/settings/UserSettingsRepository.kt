package com.belnenia.braroria.settings

import com.belnenia.braroria.model.UserSettingsData
import com.belnenia.braroria.network.UserApiService
import com.belnenia.braroria.service.LocalStorageService
import com.belnenia.braroria.sync.SyncManager
import com.belnenia.braroria.utils.currentTimeMillis
import com.belnenia.patron.Yeth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repository for managing user settings persistence and updates.
 *
 * Features:
 * - Loads user settings from local storage
 * - Persists settings changes locally
 * - Manages language preference
 * - Manages theme preference
 * - Queues changes for remote sync via SyncManager
 * - Provides settings state as observable StateFlow
 */
class UserSettingsRepository(
    private val localStorageService: LocalStorageService,
    private val syncManager: SyncManager,
    private val userId: String,
    private val userApiService: UserApiService = UserApiService()
) {
    /**
     * Null means settings have not been loaded or created yet. Every update method treats that
     * case as "start from defaults".
     */
    private val _settings = MutableStateFlow<UserSettingsData?>(null)
    /**
     * This is a read-only view. Only this repository writes the value, and each write replaces the
     * whole settings object.
     */
    val settings: StateFlow<UserSettingsData?> = _settings.asStateFlow()

    /**
     * Load user settings from local storage. If missing, create and save defaults.
     *
     * After the local operations complete, the server is queried to backfill
     * `dailyGoalMinutes` when the local settings don't have it yet.
     * Server errors are logged but never thrown.
     */
    suspend fun loadSettings(): Boolean {
        // The result is held rather than returned inside the try, so the server backfill below
        // runs after the success branch only.
        val result: Boolean = try {
            println("UserSettingsRepository: Loading settings for userId=$userId")

            // Load from local storage (offline-first)
            val savedSettings = localStorageService.getUserSettings(userId)

            if (savedSettings != null) {
                println("UserSettingsRepository: Loaded saved settings - language=${savedSettings.language}, darkMode=${savedSettings.darkMode}")
                // Stored settings are published as they are, with no sync queued and updatedAt
                // untouched.
                _settings.value = savedSettings
            } else {
                println("UserSettingsRepository: No saved settings found, creating defaults")
                val defaults = createDefaultSettings()
                _settings.value = defaults
                // First-run defaults are written locally but not queued for sync. Only later edits
                // reach the sync queue.
                saveToStorage(defaults)
            }

            true
        } catch (e: Exception) {
            println("UserSettingsRepository: Error loading settings - ${e.message}")
            e.printStackTrace()
            // On failure the defaults live only in memory and are not saved, so the next load
            // reads storage again instead of finding these defaults there.
            _settings.value = createDefaultSettings()
            // False still leaves usable defaults in settings, so callers can proceed and treat the
            // return value as a warning.
            false
        }

        // After local work is done, backfill dailyGoalMinutes from the server if missing.
        if (result) backfillDailyGoalMinutesFromServerIfMissing()

        return result
    }

    /**
     * Fetches the onboarding preferences from the server once and, if they carry a
     * non-null dailyGoalMinutes, writes it through `updateDailyGoalMinutes(...)` so the
     * local cache + sync queue share the same code path used for live UI edits.
     *
     * No-op when no settings are loaded or local already has the value. No-op if the
     * server returns nothing. Failures are logged and swallowed.
     */
    private suspend fun backfillDailyGoalMinutesFromServerIfMissing() {
        val local = _settings.value ?: return
        // A local value always wins. The server value is used only when the local field is null
        // and never overwrites an existing one.
        if (local.dailyGoalMinutes != null) return

        try {
            // This sends one request per load, and only while the local field is still null. A
            // null response or a null field ends the backfill quietly.
            val prefs = userApiService.getOnboardingPreferences(userId) ?: return
            val fromServer = prefs.dailyGoalMinutes ?: return
            // Because the value goes through the normal update path, updatedAt is bumped and the
            // whole settings object is queued for sync, as with a user edit.
            updateDailyGoalMinutes(fromServer)
            println("UserSettingsRepository: Backfilled dailyGoalMinutes=$fromServer from server")
        } catch (e: Exception) {
            println("UserSettingsRepository: Server backfill of dailyGoalMinutes failed - ${e.message}")
        }
    }

    /**
     * Update user language preference
     *
     * Converts Yeth enum to its ISO code and persists locally,
     * then queues for remote sync.
     */
    suspend fun updateLanguage(language: Yeth) {
        try {
            // If nothing has been loaded yet, the change is applied to fresh defaults, which get a
            // new id built from the current time. Every update below follows this rule.
            val current = _settings.value ?: createDefaultSettings()
            val isoCode = language.toISOCode()

            println("UserSettingsRepository: Updating language to $language ($isoCode)")

            val updated = current.copy(
                language = isoCode,
                updatedAt = currentTimeMillis()
            )

            // The in-memory value is set first, so observers see the change even when saving or
            // queueing fails. Both helpers catch their own errors, so the outer catch does not see
            // storage or sync failures.
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating language - ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Update theme preference. Any theme other than "day" sets darkMode.
     */
    suspend fun updateTheme(theme: String) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            // The comparison is exact and case-sensitive. "day" gives darkMode = false, while
            // "night" or "Day" gives darkMode = true. themeKey keeps the string unchanged.
            val updated = current.copy(
                darkMode = theme != "day",
                themeKey = theme,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            // Errors are ignored here
        }
    }

    /**
     * Update target daily XP goal
     *
     * Local persistence + sync queue.
     */
    suspend fun updateTargetDailyXp(targetDailyXp: Int) {
        try {
            val current = _settings.value ?: createDefaultSettings()

            println("UserSettingsRepository: Updating target daily XP to $targetDailyXp")

            // The value is stored as given, and no range is enforced here, so 0 or a negative
            // number is kept.
            val updated = current.copy(
                targetDailyXp = targetDailyXp,
                updatedAt = currentTimeMillis()
            )

            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating target daily XP - ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Update daily goal minutes.
     *
     * The field is nullable, so settings without a value stay valid until one is set here.
     * Local persistence + sync queue.
     */
    suspend fun updateDailyGoalMinutes(minutes: Int) {
        try {
            val current = _settings.value ?: createDefaultSettings()

            val updated = current.copy(
                dailyGoalMinutes = minutes,
                updatedAt = currentTimeMillis()
            )

            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating daily goal minutes - ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Update leaderboard opt-out setting
     *
     * Local persistence + sync queue.
     */
    suspend fun updateOptOutOfLeaderboards(optOut: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()

            println("UserSettingsRepository: Updating leaderboard opt-out to $optOut")

            val updated = current.copy(
                optOutOfLeaderboards = optOut,
                updatedAt = currentTimeMillis()
            )

            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating leaderboard opt-out - ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Update show activity to friends setting
     *
     * When true, friends can see this user's activity.
     * Local persistence + sync queue.
     */
    suspend fun updateShowActivityToFriends(showActivity: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()

            println("UserSettingsRepository: Updating show activity to friends to $showActivity")

            val updated = current.copy(
                showActivityToFriends = showActivity,
                updatedAt = currentTimeMillis()
            )

            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating show activity to friends - ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Update allow progress sharing to group top 5 setting.
     *
     * Local persistence + sync queue.
     */
    suspend fun updateAllowProgressSharing(allow: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                allowProgressSharing = allow,
                updatedAt = currentTimeMillis()
            )

            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating allow progress sharing - ${e.message}")
        }
    }

    /**
     * Update analytics enabled setting
     *
     * Local persistence only (no remote sync for analytics preference).
     */
    suspend fun updateAnalyticsEnabled(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            // The sync stamps lastSyncedAt on the stored row only, so that stamp is kept here;
            // an older one would let the server's copy win at the next pull.
            val stored = localStorageService.getUserSettings(userId)
            val updated = current.copy(
                analyticsEnabled = enabled,
                lastSyncedAt = stored?.lastSyncedAt ?: current.lastSyncedAt,
                updatedAt = currentTimeMillis()
            )

            _settings.value = updated
            saveToStorage(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating analytics enabled - ${e.message}")
        }
    }

    /**
     * Update daily reminder notification preference
     */
    suspend fun updateDailyReminderEnabled(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                dailyReminderEnabled = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating daily reminder - ${e.message}")
        }
    }

    /**
     * Update streak warning notifications preference
     */
    suspend fun updateStreakWarningsEnabled(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                streakWarningsEnabled = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating streak warnings - ${e.message}")
        }
    }

    /**
     * Update achievement notifications preference
     */
    suspend fun updateAchievementNotificationsEnabled(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                achievementNotificationsEnabled = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating achievement notifications - ${e.message}")
        }
    }

    /**
     * Update daily goal notifications preference
     */
    suspend fun updateDailyGoalNotificationsEnabled(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                dailyGoalNotificationsEnabled = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating daily goal notifications - ${e.message}")
        }
    }

    /**
     * Update social notifications preference
     */
    suspend fun updateSocialNotificationsEnabled(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                socialNotificationsEnabled = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating social notifications - ${e.message}")
        }
    }

    /**
     * Update weekly summary notifications preference
     */
    suspend fun updateWeeklySummaryEnabled(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                weeklySummaryEnabled = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating weekly summary - ${e.message}")
        }
    }

    /**
     * Update haptic feedback preference
     */
    suspend fun updateHapticFeedback(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                enableHapticFeedback = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating haptic feedback - ${e.message}")
        }
    }

    /**
     * Update audio auto-play preference
     */
    suspend fun updateAudioAutoPlay(enabled: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                enableAudioAutoPlay = enabled,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating audio auto-play - ${e.message}")
        }
    }

    /**
     * Update skip audio questions preference
     */
    suspend fun updateSkipAudioQuestions(skip: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                skipAudioQuestions = skip,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating skip audio questions - ${e.message}")
        }
    }

    /**
     * Update daily reminder time
     */
    suspend fun updateDailyReminderTime(time: String) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                dailyReminderTime = time,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating daily reminder time - ${e.message}")
        }
    }

    /**
     * Update audio playback speed
     */
    suspend fun updateAudioPlaybackSpeed(speed: Float) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            // The speed is stored as given, with no bounds check. 0.5f and 3.0f are both kept
            // unchanged.
            val updated = current.copy(
                audioPlaybackSpeed = speed,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating audio playback speed - ${e.message}")
        }
    }

    /**
     * Update reduce animations preference
     */
    suspend fun updateReduceAnimations(reduce: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()
            val updated = current.copy(
                reduceAnimations = reduce,
                updatedAt = currentTimeMillis()
            )
            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating reduce animations - ${e.message}")
        }
    }

    /**
     * Update hasSeenLearningTutorial flag
     */
    suspend fun updateHasSeenLearningTutorial(hasSeen: Boolean) {
        try {
            val current = _settings.value ?: createDefaultSettings()

            val updated = current.copy(
                hasSeenLearningTutorial = hasSeen,
                updatedAt = currentTimeMillis()
            )

            _settings.value = updated
            saveToStorage(updated)
            queueForSync(updated)
        } catch (e: Exception) {
            println("UserSettingsRepository: Error updating has seen learning tutorial - ${e.message}")
        }
    }


    /**
     * Save settings to local storage
     */
    private suspend fun saveToStorage(settings: UserSettingsData) {
        // Storage errors are logged and swallowed, so callers never learn that a save failed. The
        // in-memory value can then be ahead of what is on disk until the next successful save.
        try {
            localStorageService.saveUserSettings(settings)
            println("UserSettingsRepository: Settings saved to local storage")
        } catch (e: Exception) {
            println("UserSettingsRepository: Error saving to storage - ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Queue settings for sync
     */
    private suspend fun queueForSync(settings: UserSettingsData) {
        // Queueing errors are swallowed in the same way. The local change stays, but it is not
        // retried from here.
        try {
            syncManager.queueSettingsForSync(settings)
            println("UserSettingsRepository: Settings queued for sync")
        } catch (e: Exception) {
            println("UserSettingsRepository: Error queueing for sync - ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Create default settings
     */
    private fun createDefaultSettings(): UserSettingsData {
        // createdAt and updatedAt share one timestamp, so new defaults start with equal values.
        // The id reads the clock separately and may differ by a millisecond.
        val now = currentTimeMillis()
        // Defaults are the "day" theme with darkMode off, language "kw", 50 daily XP, leaderboards
        // on and activity visible to friends. Fields not named here keep the defaults of
        // UserSettingsData itself.
        return UserSettingsData(
            id = generateSettingsId(),
            userId = userId,
            darkMode = false,
            themeKey = "day",
            language = "kw", // "kw" is the default language
            targetDailyXp = 50,
            optOutOfLeaderboards = false,
            showActivityToFriends = true, // Default: allow friends to see activity
            fontSize = null,
            createdAt = now,
            updatedAt = now
        )
    }

    /**
     * Generate unique settings ID
     */
    private fun generateSettingsId(): String {
        // For userId "u1" at time 1700000000000 this gives "settings_u1_1700000000000". Two calls
        // for the same user in the same millisecond produce the same id.
        return "settings_${userId}_${currentTimeMillis()}"
    }

    /**
     * Get current language as Yeth enum
     */
    fun getCurrentLanguage(): Yeth {
        val currentSettings = _settings.value
        // With no settings loaded this falls back to "en", which is not the "kw" used in
        // createDefaultSettings.
        val lang: String = currentSettings?.language ?: "en"
        // Any language code that toYeth cannot map also resolves to Yeth.English, so this never
        // returns null.
        return lang.toYeth() ?: Yeth.English
    }

    /**
     * Get current theme key string
     */
    fun getTheme(): String {
        // "day" is returned when no settings are loaded, or when resolvedTheme() yields null.
        return _settings.value?.resolvedTheme() ?: return "day"
    }
}

/** ISO code stored in settings for an app language: "en" or "kw". */
fun Yeth.toISOCode(): String = when (this) {
    Yeth.English -> "en"
    Yeth.Kernewek -> "kw"
}

/** App language for a stored ISO code; null for a code the app does not offer. */
fun String.toYeth(): Yeth? = when (this) {
    "en" -> Yeth.English
    "kw" -> Yeth.Kernewek
    else -> null
}
