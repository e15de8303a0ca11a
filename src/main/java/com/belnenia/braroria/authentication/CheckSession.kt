package com.belnenia.braroria.authentication

import app.cash.sqldelight.async.coroutines.awaitAsList
import co.touchlab.kermit.Logger
import com.belnenia.braroria.DatabaseQueries
import com.belnenia.braroria.firebase.FirebaseUser
import firebase.onCompletion
import unnamed.UserProfile

/**
 * Checks the saved local session by querying the local DB and refreshing the Firebase token.
 *
 * On failure, calls [completion.onError].
 *
 * @param queries The SQLDelight [DatabaseQueries] instance
 * @param completion Completion callback with [Pair] of [FirebaseUser] and [UserProfile]
 */
context(viewModel: AuthenticationViewModel)
internal suspend fun checkSessionAsync(
        queries: DatabaseQueries,
        completion: onCompletion<Pair<FirebaseUser, UserProfile>>
) {
    val userDetails = queries.selectAllUsers().awaitAsList()
    // The last row returned is kept as the session. The cleanup below deletes every other row by
    // localId, so only this one remains.
    val user = userDetails.lastOrNull()

    // An empty user table ends the check with onError, and no token refresh is attempted.
    if (user == null) {
        completion.onError(Exception("No user details found"))
        return
    }

    // Clean up duplicate rows — keep only the last one
    if (userDetails.size > 1) {
        Logger.d("CheckSession") { "Removing ${userDetails.size - 1} duplicate user rows" }
        userDetails.dropLast(1).forEach { queries.removeUser(it.localId) }
    }

    // This catch only sees exceptions thrown while starting the refresh. Results reported later
    // arrive through RefreshCompletion instead.
    try {
        viewModel.firebaseAuth.getRefreshToken(
                refreshToken = user.refreshToken,
                onCompletion =
                        TokenRefreshCallback(
                                callback = completion,
                                user = user,
                                viewModel = viewModel,
                                queries = queries
                        )
        )
    } catch (e: Exception) {
        Logger.e("CheckSession", e) { "Error refreshing token" }
        completion.onError(e)
    }
}
