package com.belnenia.braroria.authentication

import firebase.onCompletion
import kotlinx.coroutines.flow.update

class LoginAuthenticatedCallback(private val viewModel: AuthenticationViewModel) : onCompletion<Boolean> {
    override fun onSuccess(verified: Boolean) {
        viewModel._uiState.update {
            it.copy(
                emailVerified = verified,
            )
        }
    }

    /**
     * An error sets emailVerified to false, while onSuccess passes the verified flag through.
     */
    override fun onError(e: Exception) {
        viewModel._uiState.update {
            it.copy(
                emailVerified = false,
            )
        }
    }

}
