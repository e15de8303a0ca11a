package com.belnenia.braroria.config

/**
 * Desktop Firebase configuration.
 * API key and database URL are read from environment variables where set.
 */
object PlatformConfig {
    /**
     * Falls back to a placeholder key when the environment variable is unset.
     */
    val firebaseApiKey: String
        get() = System.getenv("BRARORIA_FIREBASE_API_KEY")
            ?: "YOUR_FIREBASE_API_KEY"
    val firebaseAppId: String get() = ""
    /**
     * Empty when unset.
     */
    val firebaseDatabaseUrl: String
        get() = System.getenv("BRARORIA_FIREBASE_DATABASE_URL") ?: ""
    val firebaseMeasurementId: String get() = ""
}
