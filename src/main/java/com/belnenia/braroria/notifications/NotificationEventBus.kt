/*
 * Exposes a process-wide signal, with no replay, that a notification arrived.
 */
package com.belnenia.braroria.notifications

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the inbox that a notification arrived. The desktop app receives no push messages, so
 * nothing posts here yet and the inbox relies on its polling.
 */
object NotificationEventBus {
    /**
     * The single extra slot lets tryEmit succeed while a collector is busy. With no collector, the
     * signal is simply dropped.
     */
    private val _notificationReceived = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val notificationReceived: Flow<Unit> = _notificationReceived.asSharedFlow()
}
