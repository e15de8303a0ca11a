/*
 * Keeps one AnalyticsService instance per call site across recompositions through remember.
 */
package com.belnenia.braroria.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberAnalyticsService(): AnalyticsService =
    remember { AnalyticsService() }
