/*
 * Shifts the offset immediately by each drag delta through snapTo, so it follows the pointer
 * without animating.
 */
package com.belnenia.braroria.learning

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun dragOffset(
    offsetX: Animatable<Float, AnimationVector1D>,
    dragAmount: Float,
) {
    offsetX.snapTo(offsetX.value + dragAmount)
}
