package com.belnenia.braroria.games

import com.belnenia.braroria.presentation.HangmanViewModel

/**
 * Asks the view model to use a hint.
 */
class HangmanUseHintCommand(
    private val viewModel: HangmanViewModel,
) {
    /**
     * Only forwards to the view model and adds no checks of its own.
     */
    suspend fun run() {
        viewModel.useHint()
    }
}
