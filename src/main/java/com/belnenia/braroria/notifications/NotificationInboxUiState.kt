/*
 * Immutable snapshot of the notification inbox: its items, unread count, loading and refreshing
 * flags, an optional error, and the ids of challenges whose accept or decline is pending.
 */
package com.belnenia.braroria.notifications

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.InAppNotificationData

data class NotificationInboxUiState(
    val notifications: List<InAppNotificationData> = emptyList(),
    val unreadCount: Int = 0,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: AppError? = null,
    val acceptingChallengeIds: Set<String> = emptySet(),
    val decliningChallengeIds: Set<String> = emptySet()
)
