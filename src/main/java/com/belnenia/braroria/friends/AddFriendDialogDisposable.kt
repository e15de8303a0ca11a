package com.belnenia.braroria.friends

import androidx.compose.runtime.DisposableEffectResult

/** Resets the friend lookup when the add-friend dialog leaves composition. */
class AddFriendDialogDisposable(
    private val viewModel: FriendsViewModel,
) : DisposableEffectResult {
    /**
     * Compose calls this on leaving composition and when the effect's keys change.
     */
    override fun dispose() = viewModel.resetLookup()
}
