package com.belnenia.braroria.authentication

import firebase.onCompletion
import unnamed.UserProfile

/**
 * Creates a user in the database with the provided details.
 *
 * @param userService The service that writes the user profile
 * @param uid The user identifier
 * @param name The user's display name
 * @param email The user's email
 * @param photoUrl A link to a profile image
 * @param completion Completion callback: onSuccess([UserProfile]) or onError
 */
internal suspend fun createUserInDatabaseAsync(
    userService: UserService,
    uid: String,
    name: String,
    email: String,
    photoUrl: String?,
    completion: onCompletion<UserProfile>
) {
    // UserProfile fields not passed here take their declared defaults.
    val newUserProfile = UserProfile(
        id = uid,
        displayName = name,
        email = email,
        profilePictureUrl = photoUrl
    )

    // Success or failure is reported only through completion, which is passed to userService
    // unchanged.
    userService.createInDatabase(
        user = newUserProfile,
        callback = completion
    )
}
