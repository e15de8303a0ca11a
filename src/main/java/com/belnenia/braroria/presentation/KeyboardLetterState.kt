/*
 * Immutable value pairing one character with its LetterState; equality compares both fields.
 */
package com.belnenia.braroria.presentation

import model.game.LetterState

data class KeyboardLetterState(val letter: Char, val state: LetterState)
