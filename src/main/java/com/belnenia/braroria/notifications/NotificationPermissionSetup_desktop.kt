package com.belnenia.braroria.notifications

import androidx.compose.runtime.Composable

/**
 * Desktop implementation - no permissions required.
 */
@Composable
fun NotificationPermissionSetup(
    notificationManager: NotificationManager
) {
    // No permissions on desktop, nothing to do
}
