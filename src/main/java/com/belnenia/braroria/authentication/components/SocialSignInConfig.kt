package com.belnenia.braroria.authentication.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Configuration for a social sign-in button
 *
 * @property provider The authentication provider
 * @property displayText The text shown on the button
 * @property icon The icon to display
 * @property backgroundColor Button background color
 * @property contentColor Text and icon color
 * @property borderColor Optional border color (null for no border)
 */
data class SocialSignInConfig(
    val provider: SocialSignInProvider,
    val displayText: String,
    val icon: ImageVector,
    val backgroundColor: Color = Color.White,
    val contentColor: Color = Color.Black,
    val borderColor: Color? = null
)
