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
    /**
     * One base URL that stands in for both Firebase Auth REST hosts (identitytoolkit and
     * securetoken), e.g. http://127.0.0.1:8085 (no trailing slash): requests go to
     * "<base>/v1/accounts:..." and "<base>/v1/token". From env BRARORIA_FIREBASE_AUTH_URL; null
     * (unset) means the real hosts.
     */
    var firebaseAuthUrl: String? = System.getenv("BRARORIA_FIREBASE_AUTH_URL")
}
