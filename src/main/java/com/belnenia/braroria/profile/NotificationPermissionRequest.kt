/*
 * Asks for notification permission and stores the returned status in shared Compose state. It
 * initializes the notification manager only when the status is GRANTED.
 */
package com.belnenia.braroria.profile

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.notifications.NotificationManager
import com.belnenia.braroria.notifications.NotificationPermissionStatus

private class NotificationPermissionRequest(
    private val notificationManager: NotificationManager,
    private val notificationPermissionStatus: MutableState<NotificationPermissionStatus>
) {
    suspend operator fun invoke() {
        val status = notificationManager.requestPermission()
        // The status is published before any initialization, so observers see denial as well as a
        // grant.
        notificationPermissionStatus.value = status
        if (status == NotificationPermissionStatus.GRANTED) {
            notificationManager.initialize()
        }
    }
}
