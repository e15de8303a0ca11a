package com.belnenia.braroria.performance

/**
 * Handle for an active Performance trace.
 */
class TraceHandle {
    /**
     * Attributes and metrics are dropped on JVM, and repeated stop calls do nothing.
     */
    fun stop() { /* no-op on JVM */ }

    fun putAttribute(name: String, value: String) { /* no-op on JVM */ }

    fun incrementMetric(name: String, by: Long) { /* no-op on JVM */ }
}
