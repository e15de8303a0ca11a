/*
 * Adapts a SendOobCodeResponse callback to onCompletion<Unit>, discarding the response on success
 * and forwarding errors unchanged.
 */
package com.belnenia.braroria.authentication

import firebase.SendOobCodeResponse
import firebase.onCompletion

internal class VerificationEmailCompletion(
    private val callback: onCompletion<Unit>,
) : onCompletion<SendOobCodeResponse> {
    override fun onSuccess(res: SendOobCodeResponse) = callback.onSuccess(Unit)

    override fun onError(e: Exception) = callback.onError(e)
}
