/*
 * Desktop analytics that keeps only an enabled flag.
 */
package com.belnenia.braroria.analytics

/**
 * Desktop stub for [AnalyticsService]. No-op.
 */
class AnalyticsService {
    /**
     * JVM callers see the getter as isEnabled().
     */
    @get:JvmName("isEnabled")
    var enabled: Boolean = false
        set(value) {
            field = value
        }

    fun initialize() = Unit
    fun logEvent(event: AnalyticsEvent) = Unit
}
