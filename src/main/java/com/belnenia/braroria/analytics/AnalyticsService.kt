package com.belnenia.braroria.analytics

/**
 * Desktop stub for [AnalyticsService]. No-op.
 */
actual class AnalyticsService {
    /**
     * The getter is exposed to Java as isEnabled, not getEnabled.
     */
    @get:JvmName("isEnabled")
    var enabled: Boolean = false
        set(value) {
            field = value
        }

    actual fun initialize() = Unit
    actual fun logEvent(event: AnalyticsEvent) = Unit
}
