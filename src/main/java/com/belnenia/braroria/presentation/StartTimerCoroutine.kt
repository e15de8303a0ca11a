package com.belnenia.braroria.presentation

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.withLock

private suspend fun FillInBlankViewModel.startTimerCoroutine(seconds: Int) {
    // Count down once per second
    var timeLeft = seconds
    // For example, 3 gives 2, 1, 0 a second apart; zero or less ends the session at once.
    while (timeLeft > 0) {
        delay(1000)
        timeLeft--
        _uiState.update { it.copy(timeRemaining = timeLeft) }
    }

    stateMutex.withLock {
        // Mark the session as finished when time runs out
        _uiState.update {
            it.copy(isSessionComplete = true, isTimed = false, isTimeUp = true)
        }
    }

    // Submit the result once time is up
    submitGameResult()
}
