/*
 * Animates the offset back to zero on an underdamped, bouncy spring, suspending until it settles
 * or is interrupted.
 */
package com.belnenia.braroria.learning

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun resetOffset(offsetX: Animatable<Float, AnimationVector1D>) {
    offsetX.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 1500f))
}
