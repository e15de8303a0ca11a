/*
 * Receives the result of a verification-email resend and updates UI state. Both paths clear the
 * in-progress flag; success sets resendSuccess, and failure picks a localized error message.
 */
package com.belnenia.braroria.authentication

import androidx.compose.runtime.MutableState
import firebase.onCompletion
import resources.StringResources

class ResendVerificationCallback(
    private val isResending: MutableState<Boolean>,
    private val resendSuccess: MutableState<Boolean>,
    private val strings: StringResources,
    private val errorMessage: MutableState<String?>
) : onCompletion<Unit> {
    override fun onSuccess(res: Unit) {
        isResending.value = false
        resendSuccess.value = true
    }

    override fun onError(e: Exception) {
        isResending.value = false
        // A null message becomes empty, so the substring test falls through to the generic error.
        // If "TOO_MANY_ATTEMPTS_TRY_LATER" appears anywhere in the text, the rate-limit string is
        // chosen instead.
        val rawMessage = e.message.orEmpty()
        errorMessage.value =
            when {
                "TOO_MANY_ATTEMPTS_TRY_LATER" in rawMessage ->
                    strings.emailVerificationResendTooMany
                else ->
                    strings.emailVerificationResendError
            }
    }
}
