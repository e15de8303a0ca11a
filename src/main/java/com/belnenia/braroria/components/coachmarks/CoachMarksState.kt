package com.belnenia.braroria.components.coachmarks

import androidx.compose.ui.geometry.Rect

/**
 * State machine states for the coach marks onboarding tour.
 */
sealed class CoachMarksState {
    /** Not showing — coach marks are hidden. */
    data object Hidden : CoachMarksState()

    /** Showing a coach mark card. */
    data class Showing(
        val step: CoachMarkStep,
        val stepIndex: Int = CoachMarkStep.allSteps.indexOf(step),
        val targetBounds: Rect? = null
    ) : CoachMarksState() {
        /**
         * 1-based for display. If the step is not in allSteps, indexOf gives -1, so this is 0.
         */
        val stepNumber: Int = stepIndex + 1
        val isFinalStep: Boolean = step == CoachMarkStep.SessionGoal
        /**
         * Counts the current step as done. For example, with 4 total steps, index 1 gives 2/4 =
         * 0.5.
         */
        val progress: Float = (stepIndex + 1).toFloat() / CoachMarkStep.totalSteps
    }

    /** All steps complete — coach marks have finished. */
    data object Completed : CoachMarksState()

    /** Whether coach marks are currently visible. */
    val isVisible: Boolean get() = this is Showing

    /** Gets the current step if showing. */
    val currentStep: CoachMarkStep? get() = (this as? Showing)?.step

    companion object {
        /** Creates the initial state to start the tour. */
        fun start(): CoachMarksState = Showing(CoachMarkStep.AudioButton, 0)
    }
}
