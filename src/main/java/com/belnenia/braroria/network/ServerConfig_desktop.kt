package com.belnenia.braroria.network

/**
 * The environment variable wins whenever set, even to an empty string.
 */
actual val SERVER_URL: String = System.getenv("BRARORIA_SERVER_URL") ?: "https://api.server.example"
