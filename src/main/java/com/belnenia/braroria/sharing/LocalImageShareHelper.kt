/*
 * Composition local for the image share helper, null unless something provides one.
 */
package com.belnenia.braroria.sharing

import androidx.compose.runtime.compositionLocalOf

val LocalImageShareHelper = compositionLocalOf<ImageShareHelper?> { null }
