package com.belnenia.braroria.performance

/**
 * Handle for an active Performance trace.
 */
actual class TraceHandle {
    /**
     * Attributes and metrics are dropped on JVM, and repeated stop calls do nothing.
     */
    actual fun stop() { /* no-op on JVM */ }

    actual fun putAttribute(name: String, value: String) { /* no-op on JVM */ }

    actual fun incrementMetric(name: String, by: Long) { /* no-op on JVM */ }
}
