package com.belnenia.braroria.authentication

import androidx.lifecycle.viewModelScope

import co.touchlab.kermit.Logger

import com.belnenia.braroria.DatabaseQueries
import com.belnenia.braroria.User
import com.belnenia.braroria.firebase.FirebaseUser

import firebase.TokenResponse
import firebase.onCompletion

import kotlinx.coroutines.launch

import unnamed.UserProfile

/**
 * A callback that handles the result of a token refresh for a user and reads their profile from the database.
 * @param user The user whose token was refreshed
 * @param viewModel The view model to launch the coroutine in
 * @param callback The callback to call when the operation is complete
 */
class TokenRefreshCallback(
    private val user: User,
    private val viewModel: AuthenticationViewModel,
    private val callback: onCompletion<Pair<FirebaseUser, UserProfile>>,
    private val queries: DatabaseQueries
) : onCompletion<TokenResponse> {
    /**
     * Called when the token refresh is successful
     * @param res The response from the token refresh
     */
    override fun onSuccess(res: TokenResponse) {
        // The email comes from the stored user; the token and id come from the refresh response.
        val firebaseUser = FirebaseUser(
            email = user.email,
            idToken = res.id_token,
            localId = res.user_id
        )
        val userService = UserService(firebaseUser)
        viewModel.viewModelScope.launch(viewModel.coroutineExceptionHandler) {
            try {
                userService.readFromDatabase(res.user_id, object : onCompletion<UserProfile> {
                    override fun onSuccess(profile: UserProfile) {
                        callback.onSuccess(Pair(firebaseUser, profile))
                    }

                    // A failed profile read still reports success with a basic profile built from
                    // the stored email. Callers can tell it apart only by isBasicProfile.
                    override fun onError(e: Exception) {
                        Logger.w(TAG) { "Failed to read user profile: ${e.message}" }
                        // Fall back to a minimal profile built from the stored user
                        val basicProfile = UserProfile(
                            res.user_id,
                            user.email.substringBefore('@'),
                            user.email,
                            emptyMap(),
                            0,
                            isBasicProfile = true
                        )
                        callback.onSuccess(Pair(firebaseUser, basicProfile))
                    }
                })
            } catch (e: Exception) {
                // This only catches exceptions thrown by the read call itself. Failures passed to
                // onError fall back to the basic profile instead.
                Logger.e(TAG, e) { "Error reading from database" }
                callback.onError(e)
            }
        }
    }

    /**
     * Called when the token refresh fails
     * @param e The exception that occurred
     */
    override fun onError(e: Exception) {
        Logger.w(TAG) { "Token refresh failed: ${e.message}" }
        // Any refresh failure deletes the stored user. The removal runs in a launched coroutine,
        // so callback.onError can run before it finishes.
        viewModel.viewModelScope.launch(viewModel.coroutineExceptionHandler) {
            queries.removeUser(user.localId)
        }
        callback.onError(e)
    }

    private companion object {
        const val TAG = "CheckSession"
    }
}
