package com.belnenia.braroria.authentication

import androidx.compose.runtime.Composable

/**
 * Desktop factory - Google Sign-In is not available, so no helper is provided.
 */
@Composable
fun rememberGoogleSignInHelper(): GoogleSignInHelper? {
    // Null tells callers Google Sign-In is unavailable, so the throwing helper is never handed
    // out.
    return null
}
