package com.belnenia.braroria.util

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal for providing speech recognition pass threshold down the composition tree.
 */
val LocalSpeechPassThreshold = staticCompositionLocalOf { 0.60f }
