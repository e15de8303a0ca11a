/*
 * Holds the notification inbox screen state and turns user actions into calls on the notification
 * and challenge services. It loads on construction and refreshes whenever NotificationEventBus
 * reports a received notification. Read, read-all and delete patch the StateFlow locally after the
 * server call succeeds, while accepting or declining a challenge triggers a refresh. Tapping a
 * notification with an action payload parses its JSON and emits a one-shot navigation event on a
 * SharedFlow. Only loadNotifications surfaces an error; the other actions swallow failures and
 * leave state unchanged.
 */
package com.belnenia.braroria.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.InAppNotificationData
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.InAppNotificationApiService
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class NotificationInboxViewModel(
    private val notificationApiService: InAppNotificationApiService = InAppNotificationApiService(),
    private val challengeApiService: GlobalChallengeApiService = GlobalChallengeApiService()
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificationInboxUiState())
    val uiState: StateFlow<NotificationInboxUiState> = _uiState.asStateFlow()

    /**
     * Created with no replay or buffer, so an event emitted while nothing is collecting navEvents
     * is dropped rather than delivered later.
     */
    private val _navEvents = MutableSharedFlow<NotificationNavEvent>()
    val navEvents: SharedFlow<NotificationNavEvent> = _navEvents.asSharedFlow()

    init {
        loadNotifications()

        // This collector lives as long as viewModelScope. It uses refresh rather than
        // loadNotifications, so incoming notifications keep the current list visible instead of
        // showing the full loading state.
        viewModelScope.launch {
            NotificationEventBus.notificationReceived.collect {
                refresh()
            }
        }
    }

    fun loadNotifications() {
        viewModelScope.launch {
            // Clears any earlier error before the request, so a successful retry removes the error
            // display.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val response = notificationApiService.getNotifications()
                _uiState.update {
                    it.copy(
                        notifications = response.notifications,
                        unreadCount = response.unreadCount,
                        isLoading = false
                    )
                }
            } catch (e: AppError) {
                // An AppError is stored unchanged, while any other exception is wrapped in
                // NetworkError with its message, falling back to "Unknown error" when the message
                // is null.
                _uiState.update { it.copy(isLoading = false, error = e) }
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(isLoading = false, error = AppError.NetworkError(e.message ?: "Unknown error"))
                }
            }
        }
    }

    /**
     * Unlike loadNotifications, this only toggles isRefreshing, never sets or clears error, and
     * keeps the existing list when the request fails.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            try {
                val response = notificationApiService.getNotifications()
                _uiState.update {
                    it.copy(
                        notifications = response.notifications,
                        unreadCount = response.unreadCount,
                        isRefreshing = false
                    )
                }
            } catch (_: Exception) {
                _uiState.update { it.copy(isRefreshing = false) }
            }
        }
    }

    /**
     * Updates only the count and leaves the list untouched.
     */
    fun refreshUnreadCount() {
        viewModelScope.launch {
            try {
                val response = notificationApiService.getUnreadCount()
                _uiState.update { it.copy(unreadCount = response.count) }
            } catch (_: Exception) {}
        }
    }

    fun markAsRead(notificationId: String) {
        viewModelScope.launch {
            try {
                notificationApiService.markAsRead(notificationId)
                // The local change is made only after the server call returns. The count is
                // clamped, so an unreadCount of 0 becomes max(-1, 0) = 0 instead of going
                // negative.
                _uiState.update { state ->
                    state.copy(
                        notifications = state.notifications.map { n ->
                            if (n.id == notificationId) n.copy(isRead = true) else n
                        },
                        unreadCount = (state.unreadCount - 1).coerceAtLeast(0)
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun markAllAsRead() {
        viewModelScope.launch {
            try {
                notificationApiService.markAllAsRead()
                _uiState.update { state ->
                    state.copy(
                        notifications = state.notifications.map { it.copy(isRead = true) },
                        unreadCount = 0
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun deleteNotification(notificationId: String) {
        viewModelScope.launch {
            try {
                notificationApiService.deleteNotification(notificationId)
                _uiState.update { state ->
                    val removed = state.notifications.find { it.id == notificationId }
                    // The count drops only when the removed item was unread. An id missing from
                    // the list leaves both the list and the count as they were.
                    val newUnread = if (removed != null && !removed.isRead) {
                        (state.unreadCount - 1).coerceAtLeast(0)
                    } else {
                        state.unreadCount
                    }
                    state.copy(
                        notifications = state.notifications.filter { it.id != notificationId },
                        unreadCount = newUnread
                    )
                }
            } catch (_: Exception) {}
        }
    }

    fun acceptChallenge(notificationId: String, challengeId: String) {
        viewModelScope.launch {
            // Tracking ids in a set lets the UI show progress for each challenge separately, and
            // the finally block removes the id whether the call succeeds or throws.
            _uiState.update { it.copy(acceptingChallengeIds = it.acceptingChallengeIds + challengeId) }
            try {
                challengeApiService.acceptChallenge(challengeId)
                // markAsRead and refresh each start their own coroutine and return at once. Their
                // failures are handled there, not by this catch, and the id can leave
                // acceptingChallengeIds before they finish.
                markAsRead(notificationId)
                refresh()
            } catch (_: Exception) {
            } finally {
                _uiState.update { it.copy(acceptingChallengeIds = it.acceptingChallengeIds - challengeId) }
            }
        }
    }

    fun declineChallenge(notificationId: String, challengeId: String) {
        viewModelScope.launch {
            // Mirrors acceptChallenge, using decliningChallengeIds.
            _uiState.update { it.copy(decliningChallengeIds = it.decliningChallengeIds + challengeId) }
            try {
                challengeApiService.declineChallenge(challengeId)
                markAsRead(notificationId)
                refresh()
            } catch (_: Exception) {
            } finally {
                _uiState.update { it.copy(decliningChallengeIds = it.decliningChallengeIds - challengeId) }
            }
        }
    }

    fun onNotificationTapped(notification: InAppNotificationData) {
        if (!notification.isRead) {
            // The mark-as-read request is started before any payload parsing, so it also runs for
            // notifications that have no action.
            markAsRead(notification.id)
        }

        val actionType = notification.actionType ?: return
        val payload = notification.actionPayload ?: return

        viewModelScope.launch {
            try {
                // Malformed JSON, or a non-object or non-primitive value, throws here and is
                // caught below, so no event is emitted.
                val json = Json.parseToJsonElement(payload).jsonObject
                // A payload without challengeId ends the coroutine with no navigation; gameType is
                // optional.
                val challengeId = json["challengeId"]?.jsonPrimitive?.content ?: return@launch
                val gameType = json["gameType"]?.jsonPrimitive?.content

                // Action types other than these two emit nothing. For example, with
                // NAVIGATE_CHALLENGE_GAME and payload {"challengeId":"c1","gameType":"g"},
                // NavigateToChallengeGame("c1", "g") is emitted.
                when (actionType) {
                    "NAVIGATE_CHALLENGE_DETAIL" -> {
                        _navEvents.emit(NotificationNavEvent.NavigateToChallengeDetail(challengeId))
                    }
                    "NAVIGATE_CHALLENGE_GAME" -> {
                        // When gameType is missing, a game action falls back to the challenge
                        // detail screen.
                        if (gameType != null) {
                            _navEvents.emit(NotificationNavEvent.NavigateToChallengeGame(challengeId, gameType))
                        } else {
                            _navEvents.emit(NotificationNavEvent.NavigateToChallengeDetail(challengeId))
                        }
                    }
                }
            } catch (_: Exception) {}
        }
    }
}
