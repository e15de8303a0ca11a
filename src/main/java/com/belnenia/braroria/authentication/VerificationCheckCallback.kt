/*
 * Handles an email-verification result by clearing the checking flag first, then calling
 * onEmailVerified() only when the result is true.
 */
package com.belnenia.braroria.authentication

import androidx.compose.runtime.MutableState
import firebase.onCompletion
import resources.StringResources

class VerificationCheckCallback(
    private val authenticationViewModel: AuthenticationViewModel,
    private val strings: StringResources,
    private val isCheckingVerification: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>
) : onCompletion<Boolean> {
    override fun onSuccess(res: Boolean) {
        isCheckingVerification.value = false
        // A false result and a thrown error set the same emailVerificationFailed message, so the
        // user sees no difference between them.
        if (res) {
            authenticationViewModel.onEmailVerified()
        } else {
            errorMessage.value = strings.emailVerificationFailed
        }
    }

    override fun onError(e: Exception) {
        isCheckingVerification.value = false
        errorMessage.value = strings.emailVerificationFailed
    }
}
