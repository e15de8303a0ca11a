package com.belnenia.braroria.presentation

/**
 * Private to this file, so only code here can name these operations.
 */
internal enum class GameAchievementRetryableOperation { LOAD_ACHIEVEMENTS, CHECK_UNCELEBRATED, CELEBRATE }
