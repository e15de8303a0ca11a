package com.belnenia.braroria.games

import com.belnenia.braroria.presentation.GuessTheWordViewModel

/**
 * Asks the view model to use a hint.
 */
class GuessTheWordUseHintCommand(
    private val viewModel: GuessTheWordViewModel,
) {
    /**
     * Only forwards to the view model and adds no checks of its own.
     */
    suspend fun run() {
        viewModel.useHint()
    }
}
