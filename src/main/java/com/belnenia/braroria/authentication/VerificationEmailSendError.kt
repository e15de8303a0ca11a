/*
 * Classifies a failed verification-email send: rate limited, or any other failure.
 */
package com.belnenia.braroria.authentication

enum class VerificationEmailSendError {
    RATE_LIMITED,
    OTHER
}
