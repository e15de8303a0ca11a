/*
 * Builds a SocialSignInConfig for each of four providers, pairing the matching
 * SocialSignInProvider value with fixed button text and colors while the caller supplies only the
 * icon.
 */
package com.belnenia.braroria.authentication.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Predefined configurations for popular social sign-in providers
 */
object SocialSignInDefaults {
    /**
     * This is the only preset that sets borderColor, outlining its white background with a light
     * grey border.
     */
    fun google(icon: ImageVector) = SocialSignInConfig(
        provider = SocialSignInProvider.GOOGLE,
        displayText = "Continue with Google",
        icon = icon,
        backgroundColor = Color.White,
        contentColor = Color(0xFF1F1F1F),
        borderColor = Color(0xFFDADADA)
    )

    /**
     * No borderColor is passed here or in the two presets below, so it stays null and these
     * buttons have no border.
     */
    fun apple(icon: ImageVector) = SocialSignInConfig(
        provider = SocialSignInProvider.APPLE,
        displayText = "Continue with Apple",
        icon = icon,
        backgroundColor = Color.Black,
        contentColor = Color.White
    )

    fun facebook(icon: ImageVector) = SocialSignInConfig(
        provider = SocialSignInProvider.FACEBOOK,
        displayText = "Continue with Facebook",
        icon = icon,
        backgroundColor = Color(0xFF1877F2),
        contentColor = Color.White
    )

    fun twitter(icon: ImageVector) = SocialSignInConfig(
        provider = SocialSignInProvider.TWITTER,
        displayText = "Continue with Twitter",
        icon = icon,
        backgroundColor = Color(0xFF1DA1F2),
        contentColor = Color.White
    )
}
