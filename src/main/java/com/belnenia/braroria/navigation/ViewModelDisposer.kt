/*
 * Compose effect cleanup that reloads the view model's uncelebrated achievement count.
 */
package com.belnenia.braroria.navigation

import androidx.compose.runtime.DisposableEffectResult
import unnamed.BraroriaViewModel

class ViewModelDisposer(
    private val viewModel: BraroriaViewModel
) : DisposableEffectResult {
    /**
     * Compose calls this when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        viewModel.loadUncelebratedAchievementCount()
    }
}
