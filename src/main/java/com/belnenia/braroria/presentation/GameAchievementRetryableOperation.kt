/*
 * Names the achievement operations that can be retried: loading, checking uncelebrated,
 * celebrating.
 */
package com.belnenia.braroria.presentation

internal enum class GameAchievementRetryableOperation { LOAD_ACHIEVEMENTS, CHECK_UNCELEBRATED, CELEBRATE }
