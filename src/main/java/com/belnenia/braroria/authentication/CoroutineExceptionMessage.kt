/*
 * Lazily supplies a throwable's message as a string, or "Unknown error" when the message is null.
 */
package com.belnenia.braroria.authentication

internal class CoroutineExceptionMessage(
        private val throwable: Throwable
) : () -> String {
    override fun invoke(): String = throwable.message ?: "Unknown error"
}
