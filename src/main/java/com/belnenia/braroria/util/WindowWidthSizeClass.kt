package com.belnenia.braroria.util

/**
 * Window size class for responsive layouts.
 */
enum class WindowWidthSizeClass {
    /**
     * Lower bounds are inclusive, as applied by calculateWindowWidthSizeClass.
     */
    COMPACT,   // < 600dp
    MEDIUM,    // 600dp - 840dp
    EXPANDED   // >= 840dp
}
