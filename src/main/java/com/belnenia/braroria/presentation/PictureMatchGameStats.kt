/*
 * Question counts and an accuracy figure summarizing a picture-match game.
 */
package com.belnenia.braroria.presentation

data class PictureMatchGameStats(
    val totalQuestions: Int,
    val correctCount: Int,
    val incorrectCount: Int,
    val accuracy: Float,
)
