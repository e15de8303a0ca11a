/*
 * Pairs one guessed word with the letter states it received as feedback.
 */
package com.belnenia.braroria.presentation

import model.game.LetterState

data class WordleGuess(
    val word: String,
    val feedback: List<LetterState>,
)
