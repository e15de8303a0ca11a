package com.belnenia.braroria.performance

/**
 * Convenience wrapper that starts a trace, runs [block] and returns its result,
 * then automatically stops the trace — even if [block] throws.
 *
 * Note: [TraceHandle.stop] is called in a `finally` so traces are
 * never leaked on exceptions.
 */
inline fun <T> PerformanceMonitoring.trace(name: String, block: () -> T): T {
    val handle = startTrace(name)
    try {
        // Because trace is inline, block may return non-locally; finally still stops the trace
        // then.
        return block()
    } finally {
        handle.stop()
    }
}
