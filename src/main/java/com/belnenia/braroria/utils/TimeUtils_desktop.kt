/*
 * Returns JVM wall-clock time, in milliseconds since the Unix epoch.
 */
package com.belnenia.braroria.utils

fun currentTimeMillis(): Long = System.currentTimeMillis()
