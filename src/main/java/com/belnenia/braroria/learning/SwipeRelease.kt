/*
 * On release, calls onContinue if the offset's magnitude in either direction exceeds the
 * threshold; otherwise, including exactly at it, it springs the offset back to zero.
 */
package com.belnenia.braroria.learning

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlin.math.abs

suspend fun swipeRelease(
    offsetX: Animatable<Float, AnimationVector1D>,
    swipeThresholdPx: Float,
    onContinue: () -> Unit,
) {
    if (abs(offsetX.value) > swipeThresholdPx) {
        onContinue()
    } else {
        offsetX.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1500f))
    }
}
