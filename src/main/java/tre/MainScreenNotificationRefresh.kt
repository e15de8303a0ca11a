/*
 * Refreshes the inbox unread count on each event from the notification-received bus.
 */
package tre

import com.belnenia.braroria.notifications.NotificationEventBus
import com.belnenia.braroria.notifications.NotificationInboxViewModel

// Side-effecting: Collects notifications and refreshes the inbox
internal suspend fun collectNotificationReceived(notificationInboxViewModel: NotificationInboxViewModel) {
    // Suspends until the flow completes or the caller is cancelled.
    NotificationEventBus.notificationReceived.collect(MainScreenInboxRefreshCollector(notificationInboxViewModel))
}
