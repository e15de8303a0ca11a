/*
 * Refreshes the notification inbox unread count once for each Unit emitted to it; the emitted
 * value itself is ignored.
 */
package tre

import com.belnenia.braroria.notifications.NotificationInboxViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class MainScreenInboxRefreshCollector(
    private val notificationInboxViewModel: NotificationInboxViewModel
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        notificationInboxViewModel.refreshUnreadCount()
    }
}
