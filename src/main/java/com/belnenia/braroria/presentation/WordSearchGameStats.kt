package com.belnenia.braroria.presentation

/**
 * Statistics of a word search game.
 */
data class WordSearchGameStats(
    val totalWords: Int,
    val wordsFound: Int,
    val accuracy: Float,
    val elapsedTimeSeconds: Int
)
