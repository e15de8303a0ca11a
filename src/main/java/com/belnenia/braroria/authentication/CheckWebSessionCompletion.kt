/*
 * Adapts a callback that receives a user profile into the session callback, which expects the
 * Firebase user paired with that profile. A failed profile read is still reported to the session
 * callback as success, with a minimal profile built from the web session result.
 */
package com.belnenia.braroria.authentication

import co.touchlab.kermit.Logger
import com.belnenia.braroria.firebase.FirebaseUser
import firebase.onCompletion
import unnamed.UserProfile

internal class CheckWebSessionCompletion(
        private val completion: onCompletion<Pair<FirebaseUser, UserProfile>>,
        private val firebaseUser: FirebaseUser,
        private val result: WebSessionResult
) : onCompletion<UserProfile> {

    override fun onSuccess(userProfile: UserProfile) {
        Logger.d("CheckWebSession") { "Successfully restored session for: ${userProfile.email}" }
        completion.onSuccess(Pair(firebaseUser, userProfile))
    }

    override fun onError(e: Exception) {
        Logger.w("CheckWebSession") { "Failed to read user profile: ${e.message}" }
        val found = result as WebSessionResult.Found
        // The display name falls back to the text before '@' in the email, or to the whole email
        // if it has no '@'; preferences stay empty and created is 0.
        val basicProfile =
                UserProfile(
                        id = found.uid,
                        displayName = found.displayName ?: found.email.substringBefore('@'),
                        email = found.email,
                        userPreferences = emptyMap(),
                        created = 0
                )
        completion.onSuccess(Pair(firebaseUser, basicProfile))
    }
}
