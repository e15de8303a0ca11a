package com.belnenia.braroria.notifications

/**
 * Represents the current notification permission status on a platform.
 */
enum class NotificationPermissionStatus {
    /** Permission is granted - notifications can be posted. */
    GRANTED,

    /** Permission is denied. */
    DENIED,

    /** Permission status has not been determined yet. */
    NOT_DETERMINED,

    /** Permissions are not applicable on this platform (e.g., Desktop). */
    NOT_APPLICABLE
}
