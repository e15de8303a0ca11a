/*
 * On desktop, no Apple sign-in helper exists; the composable returns null.
 */
package com.belnenia.braroria.authentication

import androidx.compose.runtime.Composable

@Composable
fun rememberAppleSignInHelper(): AppleSignInHelper? = null
