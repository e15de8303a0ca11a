/*
 * Describes two-way sync. A pull returns only what changed since a given time, stamped with the
 * server's time. A push sends the device id with progress items or settings, and SyncResult
 * reports how many were updated or conflicted.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** Progress changed on the server since a given time; [timestamp] is the server's time of the answer. */
@Serializable
data class ProgressDelta(
    val items: List<UserProgressData> = emptyList(),
    val timestamp: Long
)

/** Settings changed on the server since a given time, or null [settings] when none changed. */
@Serializable
data class SettingsDelta(
    val settings: UserSettingsData? = null,
    val timestamp: Long
)

/**
 * items has no default, so it is always encoded, even when empty.
 */
@Serializable
data class SyncProgressRequest(
    val deviceId: String,
    val items: List<UserProgressData>
)

@Serializable
data class SyncSettingsRequest(
    val deviceId: String,
    val settings: UserSettingsData
)

/** Outcome of a push; [error] says why it failed when [success] is false. */
@Serializable
data class SyncResult(
    val success: Boolean,
    val itemsUpdated: Int = 0,
    val itemsConflicted: Int = 0,
    val error: String? = null
)
