package com.belnenia.braroria.games

import com.belnenia.braroria.presentation.WordScrambleViewModel
import model.game.WordScrambleQuestion

/**
 * UI-level hint for the word scramble game. Asks the view model for a hint
 * on the given question.
 */
suspend fun useWordScrambleHint(
    viewModel: WordScrambleViewModel,
    question: WordScrambleQuestion
) {
    // Only the question id reaches the view model; other question fields are not passed.
    viewModel.useHint(question.id)
}
