/*
 * Installed as a coroutine context element, it logs every uncaught exception from coroutines using
 * this context and forwards it to the view model's error reporting, with the exception message in
 * the text.
 */
package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine exception handler that logs and reports unhandled exceptions
 */
class AuthenticationViewModelExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val model: AuthenticationViewModel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.e("CoroutineException", throwable = exception) { "Unhandled coroutine exception: ${exception.message}" }
        // Unlike the sign-in reports, no AuthError is passed here, so reportAuthError gets only
        // the throwable and the message.
        model.reportAuthError(exception, "Unhandled coroutine exception: ${exception.message}")
    }
}
