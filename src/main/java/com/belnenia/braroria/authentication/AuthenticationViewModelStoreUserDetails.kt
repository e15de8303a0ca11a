/*
 * Deletes the stored user matching the response's localId, then inserts a new row from the
 * response's tokens, its email (passed twice) and its localId.
 */
package com.belnenia.braroria.authentication

import com.belnenia.braroria.DatabaseQueries
import firebase.AuthResponse

internal suspend fun storeUserDetailsAsync(queries: DatabaseQueries, response: AuthResponse) {
    queries.removeUser(response.localId)
    queries.insertUser(
        response.idToken,
        response.email,
        response.refreshToken,
        response.email,
        response.localId,
    )
}
