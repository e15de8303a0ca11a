package com.belnenia.braroria.firebase

/**
 * Equality compares all three fields, so a refreshed idToken gives an unequal value.
 */
data class FirebaseUser(
    val email: String,
    val idToken: String,
    val localId: String
) {
    /** The Firebase user id (localId). */
    val uid: String get() = localId
}
