/*
 * Keeps the latest process-text request as observable shared state; null means none is held.
 */
package com.belnenia.braroria.intents

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ProcessTextEventBus {
    private val _state = MutableStateFlow<ProcessTextRequest?>(null)
    val state: StateFlow<ProcessTextRequest?> = _state.asStateFlow()

    /**
     * Repeating an uncleared query emits nothing, since StateFlow skips values equal to the
     * current one.
     */
    fun emit(query: String) {
        _state.value = ProcessTextRequest(query)
    }

    fun clear() {
        _state.value = null
    }
}
