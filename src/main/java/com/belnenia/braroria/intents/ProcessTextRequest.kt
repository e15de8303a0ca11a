/*
 * Carries one query string through ProcessTextEventBus to its collectors.
 */
package com.belnenia.braroria.intents

data class ProcessTextRequest(val query: String)
