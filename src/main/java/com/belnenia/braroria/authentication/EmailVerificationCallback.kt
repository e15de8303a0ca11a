/*
 * Turns an account-info lookup into a yes/no email-verification answer for a wrapped Boolean
 * callback, forwarding errors unchanged.
 */
package com.belnenia.braroria.authentication

import firebase.AccountInfoResponse
import firebase.onCompletion

class EmailVerificationCallback(
    private val callback: onCompletion<Boolean>
) : onCompletion<AccountInfoResponse> {
    override fun onSuccess(res: AccountInfoResponse) {
        // Only the first user is read; an empty user list yields false.
        callback.onSuccess(res.users.firstOrNull()?.emailVerified ?: false)
    }

    override fun onError(e: Exception) {
        callback.onError(e)
    }
}
