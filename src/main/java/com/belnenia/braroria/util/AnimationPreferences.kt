package com.belnenia.braroria.util

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal for accessibility preference.
 * Default to false (animations enabled).
 */
val LocalReduceAnimations = staticCompositionLocalOf { false }
