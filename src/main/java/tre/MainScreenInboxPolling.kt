/*
 * Refreshes the inbox unread count every 120 seconds until the calling coroutine is cancelled.
 */
package tre

import com.belnenia.braroria.notifications.NotificationInboxViewModel
import kotlinx.coroutines.delay

// Side-effecting: Polls the unread count periodically
internal suspend fun pollUnreadCount(notificationInboxViewModel: NotificationInboxViewModel) {
    while (true) {
        // Waiting comes first, so nothing refreshes at start.
        delay(120_000)
        notificationInboxViewModel.refreshUnreadCount()
    }
}
