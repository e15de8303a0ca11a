/*
 * Account tokens and email, plus optional refresh token, name and localId.
 */
package com.belnenia.braroria

data class User(
    val idToken: String,
    val email: String,
    val refreshToken: String?,
    val name: String?,
    val localId: String?
)
