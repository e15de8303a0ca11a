package com.belnenia.braroria.network

import unnamed.BraroriaConfig

/**
 * The environment variable wins whenever set, even to an empty string (see [BraroriaConfig]).
 * Read on each use, so a change of BraroriaConfig.serverUrl reaches every later request.
 */
val SERVER_URL: String get() = BraroriaConfig.serverUrl
