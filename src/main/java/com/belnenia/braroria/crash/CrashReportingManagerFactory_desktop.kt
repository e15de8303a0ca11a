/*
 * Provides one CrashReportingManager per composition, kept across recompositions by remember.
 */
package com.belnenia.braroria.crash

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberCrashReportingManager(): CrashReportingManager =
    remember { CrashReportingManager() }
