package com.belnenia.braroria.analytics

/**
 * Desktop stores no consent, so reads always return null and writes are dropped.
 */
actual fun readWebConsent(): String? = null
actual fun writeWebConsent(granted: Boolean) = Unit
