package com.belnenia.braroria.components.coachmarks

import androidx.compose.ui.geometry.Rect

/**
 * Actions for the coach marks state machine.
 */
sealed interface CoachMarksAction {
    /** Advances to the next step. */
    data object Next : CoachMarksAction

    /** Skips the rest of the tour. */
    data object Skip : CoachMarksAction

    /** Update the target bounds for the current step. */
    data class UpdateTargetBounds(val bounds: Rect) : CoachMarksAction
}
