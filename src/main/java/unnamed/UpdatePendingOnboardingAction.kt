/*
 * Pushes choices held in Compose state during onboarding into the user settings repository, in a
 * fixed order after loading.
 */
package unnamed

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.settings.UserSettingsRepository
import com.belnenia.patron.Yeth
import kotlinx.coroutines.CoroutineScope

/**
 * Loads the user settings, then applies any pending onboarding
 * language, theme and daily goal.
 */
class UpdatePendingOnboardingAction(
    private val userSettingsRepository: UserSettingsRepository?,
    private val pendingOnboardingYeth: MutableState<Yeth?>,
    private val pendingOnboardingTheme: MutableState<String?>,
    private val pendingOnboardingDailyGoal: MutableState<Int?>
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // With no repository, every step below is skipped, although the pending values are still
        // read.
        userSettingsRepository?.loadSettings()
        // Pending states are only read, never cleared; a null one leaves that setting untouched.
        pendingOnboardingYeth.value?.let {
            userSettingsRepository?.updateLanguage(it)
        }
        pendingOnboardingTheme.value?.let {
            userSettingsRepository?.updateTheme(it)
        }
        pendingOnboardingDailyGoal.value?.let {
            userSettingsRepository?.updateDailyGoalMinutes(it)
        }
    }
}
