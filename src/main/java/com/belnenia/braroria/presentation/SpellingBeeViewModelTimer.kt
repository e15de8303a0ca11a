/*
 * Publishes a once-a-second countdown of timeRemainingSeconds into the UI state, then calls
 * handleTimerExpired.
 */
package com.belnenia.braroria.presentation

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun SpellingBeeViewModel.runQuestionTimer(timeLimit: Int) {
    var seconds = timeLimit

    while (seconds >= 0) {
        _uiState.update { it.copy(timeRemainingSeconds = seconds) }
        // There is no wait after 0 is shown, so expiry follows at once; a negative limit expires
        // with no countdown.
        if (seconds > 0) {
            delay(1000L)
        }
        seconds--
    }

    // Time ran out
    handleTimerExpired()
}
