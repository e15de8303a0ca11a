/*
 * Wraps one request to resend the verification email: send() gives the shared Compose state
 * holders to a new ResendVerificationCallback, which later writes the outcome back into them.
 */
package com.belnenia.braroria.authentication

import androidx.compose.runtime.MutableState
import resources.StringResources

class ResendVerification(
    private val authenticationViewModel: AuthenticationViewModel, 
    private val isResending: MutableState<Boolean>, 
    private val resendSuccess: MutableState<Boolean>,
    private val strings: StringResources,
    private val errorMessage: MutableState<String?>,
) {
    suspend fun send() {
       authenticationViewModel.sendVerificationEmail(
           ResendVerificationCallback(isResending, resendSuccess, strings, errorMessage)
       )
   }
}
