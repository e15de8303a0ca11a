/*
 * Gives app failures a closed set of kinds. Each kind carries a technical message for logs and a
 * fixed or code-derived text for the user. Subclasses override technicalDetails and isRetryable
 * where the HTTP status matters. fromException folds any Throwable into this hierarchy so callers
 * can handle a single type.
 */
package com.belnenia.braroria.model

/**
 * Typed app error: thrown by API services and held in UI state. [message] is the technical text,
 * [userMessage] the text shown to the user.
 */
sealed class AppError(
    override val message: String,
    val userMessage: String,
) : Exception(message) {

    /** Text for the expandable "Technical Details" section. */
    open val technicalDetails: String get() = "${this::class.simpleName}: $message"

    /** Whether trying the same action again may succeed. */
    open val isRetryable: Boolean get() = true

    /** No connection, timeout or failed transfer. */
    class NetworkError(
        message: String,
        val code: Int? = null,
        userMessage: String = "Unable to connect. Please check your internet connection and try again.",
    ) : AppError(message, userMessage)

    /** A 4xx answer or a request the app refuses to send. */
    class ClientError(
        val code: Int,
        message: String,
        val details: String? = null,
        userMessage: String = details ?: clientMessage(code),
    ) : AppError(message, userMessage) {
        /**
         * Prefixes the HTTP code, for example "HTTP 404: not found", instead of the default
         * class-name prefix.
         */
        override val technicalDetails: String get() = "HTTP $code: $message"
        /**
         * Among client errors only 408 counts as retryable. A 401, 403 or 404 reports false, so
         * retry UI should not be offered for them.
         */
        override val isRetryable: Boolean get() = code == 408
    }

    /** A 5xx answer, or no content where the server should have some. */
    class ServerError(
        val code: Int,
        message: String,
        userMessage: String = if (code in 500..599) "The server had a problem. Please try again later." else message,
    ) : AppError(message, userMessage) {
        /**
         * Server errors keep the base isRetryable of true. The user text is the generic server
         * message only for codes 500 to 599; any other code shows the technical message itself.
         */
        override val technicalDetails: String get() = "HTTP $code: $message"
    }

    /** HTTP 429: the client must wait [retryAfterSeconds] (when the server says) before retrying. */
    class RateLimitError(
        message: String,
        val retryAfterSeconds: Int? = null,
    ) : AppError(message, "Too many requests. Please wait a moment and try again.")

    /** Anything else. */
    class UnexpectedError(
        message: String,
    ) : AppError(message, "Something went wrong. Please try again.")

    companion object {
        /**
         * Used only when ClientError gets no details. For example, 401 becomes the sign-in-again
         * text, while an unlisted code such as 422 falls through to the generic text.
         */
        private fun clientMessage(code: Int): String = when (code) {
            401 -> "Your session has expired. Please sign in again."
            403 -> "You don't have permission to do that."
            404 -> "The requested content could not be found."
            else -> "The request could not be completed."
        }

        /** Keeps an [AppError] as it is; any other exception becomes an [UnexpectedError]. */
        fun fromException(e: Throwable): AppError {
            // An AppError is returned unchanged. For any other Throwable the message is its
            // message, or else its class name, or else "Unknown error".
            return e as? AppError ?: UnexpectedError(e.message ?: e::class.simpleName ?: "Unknown error")
        }
    }
}
