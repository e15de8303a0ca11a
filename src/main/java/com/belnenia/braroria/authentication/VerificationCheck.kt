/*
 * Starts one email-verification check: check() passes the view model and shared state holders to a
 * new VerificationCheckCallback, which clears isCheckingVerification and then either reports
 * verification or sets an error.
 */
package com.belnenia.braroria.authentication

import androidx.compose.runtime.MutableState
import resources.StringResources

class VerificationCheck(
    private val authenticationViewModel: AuthenticationViewModel, 
    private val strings: StringResources,
    private val isCheckingVerification: MutableState<Boolean>, 
    private val errorMessage: MutableState<String?>
) {
       suspend fun check() {
           authenticationViewModel.checkEmailVerification(
               VerificationCheckCallback(
                   authenticationViewModel, strings,
                   isCheckingVerification, errorMessage
               )
           )
       }
}
