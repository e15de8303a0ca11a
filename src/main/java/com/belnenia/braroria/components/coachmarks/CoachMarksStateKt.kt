/*
 * Moves the tour between states: Hidden and Completed ignore every action, while Showing advances
 * on Next, finishes on Skip and takes new target bounds otherwise.
 */
@file:JvmName("CoachMarksStateKt")

package com.belnenia.braroria.components.coachmarks

/**
 * Reduces the coach marks state based on an action.
 * Pure function for predictable state transitions.
 */
fun CoachMarksState.reduce(action: CoachMarksAction): CoachMarksState = when (this) {
    is CoachMarksState.Hidden -> this

    is CoachMarksState.Showing -> when (action) {
        is CoachMarksAction.Next -> {
            // The end is detected by the step being SessionGoal, not by the index.
            if (isFinalStep) {
                CoachMarksState.Completed
            } else {
                val nextIndex = stepIndex + 1
                // For example, Next from index 0 shows allSteps[1] at index 1, with targetBounds
                // reset to null.
                CoachMarksState.Showing(
                    step = CoachMarkStep.allSteps[nextIndex],
                    stepIndex = nextIndex
                )
            }
        }
        is CoachMarksAction.Skip -> CoachMarksState.Completed
        is CoachMarksAction.UpdateTargetBounds -> copy(targetBounds = action.bounds)
    }

    is CoachMarksState.Completed -> this
}
