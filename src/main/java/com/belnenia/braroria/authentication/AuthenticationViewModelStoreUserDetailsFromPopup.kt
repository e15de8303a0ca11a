package com.belnenia.braroria.authentication

import com.belnenia.braroria.DatabaseQueries

/**
 * Replaces the stored user with details obtained from a popup sign-in
 */
internal suspend fun storeUserDetailsFromPopupAsync(queries: DatabaseQueries, uid: String, idToken: String, email: String) {
    // Same remove-then-insert order as storeUserDetails, so earlier rows for this uid are
    // replaced.
    queries.removeUser(uid)
    queries.insertUser(
        idToken,
        email,
        idToken,
        email,
        uid,
    )
}
