package com.belnenia.braroria.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.presentation.WordleGuess
import model.game.LetterState
import resources.BraroriaColorScheme

@Composable
private fun WordleGrid(
    guesses: List<WordleGuess>,
    currentGuess: String,
    wordLength: Int,
    maxAttempts: Int,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Always draws maxAttempts rows, empty ones included. Guesses past maxAttempts are not
        // drawn, and once guesses fill every row the typed word has no row.
        repeat(maxAttempts) { row ->
            val guess = guesses.getOrNull(row)
            // The row right after the submitted guesses shows the word being typed.
            val isCurrentRow = row == guesses.size && currentGuess.isNotEmpty()

            val wordToDisplay = when {
                guess != null -> guess.word
                isCurrentRow -> currentGuess
                else -> ""
            }

            val feedback = guess?.feedback

            WordleGridRow(
                word = wordToDisplay,
                feedback = feedback,
                wordLength = wordLength,
                isCurrentRow = isCurrentRow,
                themeColors = themeColors
            )
        }
    }
}

@Composable
private fun WordleGridRow(
    word: String,
    feedback: List<LetterState>?,
    wordLength: Int,
    isCurrentRow: Boolean,
    themeColors: BraroriaColorScheme
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        // The row always has wordLength cells. A shorter word leaves trailing cells with a null
        // letter, so "CA" at length 5 fills two and leaves three blank. Letters beyond wordLength
        // are dropped.
        repeat(wordLength) { col ->
            val letter = word.getOrNull(col)
            // Rows without a submitted guess pass a null state to every cell.
            val state = feedback?.getOrNull(col)

            WordleCell(
                letter = letter,
                state = state,
                isActive = isCurrentRow,
                themeColors = themeColors
            )
        }
    }
}
