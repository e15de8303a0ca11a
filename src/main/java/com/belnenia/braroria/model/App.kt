/*
 * Holds small serializable types for the app-version check, and a plain holder for the content of
 * a shareable achievement card.
 */
package com.belnenia.braroria.model

import kotlinx.serialization.Serializable

/** Whether the running app version must (HARD) or may (SOFT) be updated. */
@Serializable
enum class UpdateRequirement {
    /**
     * NONE is also the default of VersionCheckResponse, so a response that omits updateRequired
     * decodes as no update needed.
     */
    NONE,
    SOFT,
    HARD
}

/** Answer of the version check; [storeUrl] is where the update is got. */
@Serializable
data class VersionCheckResponse(
    val updateRequired: UpdateRequirement = UpdateRequirement.NONE,
    val storeUrl: String? = null,
    val releaseNotes: String? = null
)

/**
 * Content of a shareable achievement card: [achievementType] e.g. "milestone", [stats] as label to
 * value, [timestamp] in epoch ms.
 */
data class ShareData(
    val userId: String,
    val userName: String,
    val achievementType: String,
    val title: String,
    val message: String,
    val stats: Map<String, String>,
    val iconEmoji: String,
    val timestamp: Long
)
