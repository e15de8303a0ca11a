/*
 * Forwards each haptic request to the delegate only when enabled is true. Otherwise it silently
 * drops it, and the flag cannot change after construction.
 */
package com.belnenia.braroria.util

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

class ConditionalHapticFeedback(
    private val delegate: HapticFeedback,
    private val enabled: Boolean
) : HapticFeedback {
    override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) {
        if (enabled) {
            delegate.performHapticFeedback(hapticFeedbackType)
        }
    }
}
