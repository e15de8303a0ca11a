package com.belnenia.braroria.firebase

/**
 * Equality compares all three fields, so a refreshed idToken gives an unequal value.
 */
data class FirebaseUser(
    val emailID: String,
    val idToken: String,
    val uid: String
)
