/*
 * Makes one ImageShareHelper available through LocalImageShareHelper to everything composed inside
 * content.
 */
package com.belnenia.braroria.sharing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

@Composable
fun ProvideImageShareHelper(content: @Composable () -> Unit) {
    // remember keeps the same helper across recompositions.
    val helper = remember { ImageShareHelper() }
    CompositionLocalProvider(
        LocalImageShareHelper provides helper,
        content = content
    )
}
