package unnamed

import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.analytics.readWebConsent
import com.belnenia.braroria.settings.UserSettingsRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Sync analytics enabled state from user settings.
 * Skipped when a web consent value exists.
 */
class EnableAnalyticsAction(
    private val userSettingsRepository: UserSettingsRepository?,
    private val analyticsService: AnalyticsService
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // A stored web consent takes precedence over the user settings.
        if (readWebConsent() != null) return
        // Collecting suspends while the flow keeps emitting, so this call may not return.
        userSettingsRepository?.settings?.collect(AnalyticsEnabledCollector(analyticsService))
    }
}
