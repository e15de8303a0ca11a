/*
 * Immutable value pairing a letter string with its integer index; equality compares both.
 */
package com.belnenia.braroria.presentation

data class IndexedLetter(val index: Int, val letter: String)
