package com.belnenia.braroria.notifications

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** One [NotificationManager] per composition site. */
@Composable
fun rememberNotificationManager(): NotificationManager = remember { NotificationManager() }
