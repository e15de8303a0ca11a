/*
 * Holds the Firebase API key, database URL and signed-in user in a companion object, so the class
 * and all of its instances share one state.
 */
package com.belnenia.braroria.firebase

import com.belnenia.braroria.config.PlatformConfig

class Firebase {
    companion object {
        /**
         * Read from PlatformConfig on first access and then kept for the life of the process.
         */
        private val STATIC_API_KEY: String by lazy { PlatformConfig.firebaseApiKey }
        private val STATIC_DATABASE_URL: String by lazy { PlatformConfig.firebaseDatabaseUrl }
        
        val APIKey: String
            get() = STATIC_API_KEY
            
        val databaseURL: String
            get() = STATIC_DATABASE_URL
            
        private var _currentUser: FirebaseUser? = null
        val currentUser: FirebaseUser?
            get() = _currentUser
    }
    
    /**
     * Writes the shared companion field, so Firebase.currentUser sees the new value.
     */
    fun setCurrentUser(currentUser: FirebaseUser?) {
        _currentUser = currentUser
    }

    /** The shared current user, read or written through any instance (see [setCurrentUser]). */
    @set:JvmName("assignCurrentUser")
    var currentUser: FirebaseUser?
        get() = _currentUser
        set(value) = setCurrentUser(value)
}
