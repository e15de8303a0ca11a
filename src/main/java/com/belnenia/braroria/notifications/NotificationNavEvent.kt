package com.belnenia.braroria.notifications

/**
 * Navigation requests emitted by the notifications feature.
 */
sealed class NotificationNavEvent {
    /**
     * Sealed, so a when over these events can cover every case without else.
     */
    data class NavigateToChallengeDetail(val challengeId: String) : NotificationNavEvent()
    data class NavigateToChallengeGame(val challengeId: String, val gameType: String) : NotificationNavEvent()
}
