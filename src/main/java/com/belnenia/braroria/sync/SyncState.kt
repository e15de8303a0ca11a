package com.belnenia.braroria.sync

/**
 * Represents the current state of synchronization.
 */
enum class SyncState {
    /**
     * Declaration order fixes each value's ordinal, so reordering changes ordinal and compareTo
     * results.
     */
    IDLE,
    SYNCING,
    SUCCESS,
    ERROR
}
