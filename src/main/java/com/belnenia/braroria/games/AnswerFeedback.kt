package com.belnenia.braroria.games

/** Result of a guess: whether it was correct, its distance from the answer,
 *  where the user tapped, where the answer is, and the answer's Cornish and English names. */
data class AnswerFeedback(
    val correct: Boolean,
    val distanceKm: Double,
    val tappedLat: Double,
    val tappedLng: Double,
    val correctLat: Double,
    val correctLng: Double,
    val cornishName: String,
    val englishName: String,
)
