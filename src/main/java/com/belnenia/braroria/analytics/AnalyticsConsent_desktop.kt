/*
 * Desktop consent storage keeps nothing: reads always return null and writes are ignored.
 */
package com.belnenia.braroria.analytics

fun readWebConsent(): String? = null
fun writeWebConsent(granted: Boolean) = Unit
