package com.belnenia.braroria.games

import com.belnenia.braroria.presentation.WordSearchViewModel

/**
 * UI-level hint for the word search game. Asks the view model for a hint
 * on the given word.
 */
suspend fun useWordSearchHint(
    viewModel: WordSearchViewModel,
    word: String
) {
    // The word string is passed as given; no id is involved here.
    viewModel.useHint(word)
}
