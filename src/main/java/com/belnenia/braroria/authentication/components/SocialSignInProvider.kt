/*
 * Names the sign-in service that a SocialSignInConfig button stands for.
 */
package com.belnenia.braroria.authentication.components

/**
 * Social sign-in providers
 */
enum class SocialSignInProvider {
    GOOGLE,
    APPLE,
    FACEBOOK,
    TWITTER,
    /**
     * SocialSignInDefaults has no preset for this value.
     */
    CUSTOM
}
