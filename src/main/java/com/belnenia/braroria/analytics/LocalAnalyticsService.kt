/*
 * Composables read the shared AnalyticsService through this local, which has no default.
 */
package com.belnenia.braroria.analytics

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalAnalyticsService: ProvidableCompositionLocal<AnalyticsService> =
    compositionLocalOf<AnalyticsService> {
        // Reading it with no provider above throws IllegalStateException instead of giving a
        // fallback instance.
        error("LocalAnalyticsService not provided — wrap your composable in CompositionLocalProvider")
    }
