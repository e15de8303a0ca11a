package com.belnenia.braroria.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Creates and remembers a [PerformanceMonitoring] instance on the desktop platform.
 * Returns a no-op instance on JVM desktop.
 */
@Composable
fun rememberPerformanceMonitoring(): PerformanceMonitoring = remember { PerformanceMonitoring() }
