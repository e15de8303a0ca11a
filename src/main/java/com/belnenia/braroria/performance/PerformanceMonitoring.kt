package com.belnenia.braroria.performance

import co.touchlab.kermit.Logger

/**
 * Desktop implementation of performance monitoring.
 *
 * Firebase Performance is not available on the JVM, so this is a no-op stub:
 * [initialize] only logs, and [startTrace] returns a [TraceHandle] that does nothing.
 */
class PerformanceMonitoring {
    /**
     * Logs that performance monitoring is not available on desktop.
     */
    fun initialize() {
        // The message is a lambda, so Kermit builds it only when debug logging is enabled. Logging
        // is the only effect initialize has on desktop.
        Logger.d("PerformanceMonitoring") {
            "=== DESKTOP: Firebase Performance not available on JVM \u2014 no-op stub ==="
        }
    }

    /**
     * Enable or disable data collection. No-op on desktop.
     */
    fun setEnabled(enabled: Boolean) {}

    /**
     * Start a new Performance trace with the given [name].
     *
     * @return a [TraceHandle] that should be [TraceHandle.stop]-ped when done.
     */
    fun startTrace(name: String): TraceHandle = TraceHandle()
}
