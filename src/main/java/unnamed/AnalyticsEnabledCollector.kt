/*
 * Copies the analytics flag from each emitted settings value onto the analytics service.
 */
package unnamed

import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.model.UserSettingsData
import kotlinx.coroutines.flow.FlowCollector

internal class AnalyticsEnabledCollector(private val analyticsService: AnalyticsService) : FlowCollector<UserSettingsData?> {
    override suspend fun emit(value: UserSettingsData?) {
        // A null emission leaves the service's current flag unchanged.
        value?.let { analyticsService.enabled = it.analyticsEnabled }
    }
}
