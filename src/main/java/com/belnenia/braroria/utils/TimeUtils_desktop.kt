package com.belnenia.braroria.utils

/**
 * Wall-clock epoch milliseconds, which can jump when the system clock changes.
 */
actual fun currentTimeMillis(): Long = System.currentTimeMillis()
