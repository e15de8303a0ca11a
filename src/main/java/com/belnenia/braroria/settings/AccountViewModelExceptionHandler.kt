package com.belnenia.braroria.settings

import com.belnenia.braroria.model.AppError

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.update

/**
 * Exception handler for uncaught exceptions in coroutines.
 * Catches any exceptions that escape individual try-catch blocks
 * and converts them to error messages.
 */
private class AccountViewModelExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val model: AccountViewModel
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        model._error.update {
            // Falls back to the exception's class name when its message is null.
            AppError.UnexpectedError(
                "Unexpected error: ${exception.message ?: exception::class.simpleName}"
            )
        }
        // Reset loading states
        model._isSaving.update { false }
        // All loading flags are cleared because the handler cannot tell which operation failed.
        model._isUploadingPicture.update { false }
        model._isDeleting.update { false }
    }
}
