/*
 * Handles the result of sending the sign-up verification email. Success is only logged. A failure
 * is classified as rate-limited or other and stored in the view model's UI state.
 */
package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import firebase.onCompletion
import kotlinx.coroutines.flow.update

class SignUpAuthenticatedCallback(private val viewModel: AuthenticationViewModel) : onCompletion<Unit> {
    override fun onSuccess(res: Unit) {
        Logger.d("EmailVerification") { "Verification email sent" }
    }

    override fun onError(e: Exception) {
        Logger.e("EmailVerification", e) { "Failed to send verification email" }
        // A null message becomes empty, which falls through to OTHER.
        val errorMessage = e.message ?: ""
        val sendError = when {
            // The error counts as rate-limited only when the message contains this code text.
            errorMessage.contains("TOO_MANY_ATTEMPTS_TRY_LATER") -> VerificationEmailSendError.RATE_LIMITED
            else -> VerificationEmailSendError.OTHER
        }
        viewModel._uiState.update {
            it.copy(
                initialVerificationEmailError = sendError
            )
        }
    }
}
