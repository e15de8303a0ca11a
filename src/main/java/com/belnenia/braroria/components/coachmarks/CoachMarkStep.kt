/*
 * Defines four singleton tutorial steps and exposes them as one ordered list, plus its size.
 */
package com.belnenia.braroria.components.coachmarks

/**
 * Identifies each coach mark step in the tutorial sequence.
 */
sealed interface CoachMarkStep {
    data object AudioButton : CoachMarkStep
    data object ClickableWords : CoachMarkStep
    data object ProgressBar : CoachMarkStep
    data object SessionGoal : CoachMarkStep

    companion object {
        /**
         * The list sets the sequence order: AudioButton first, SessionGoal last.
         */
        val allSteps: List<CoachMarkStep> = listOf(
            AudioButton,
            ClickableWords,
            ProgressBar,
            SessionGoal,
        )

        /**
         * Counted from allSteps, so it stays in step with that list.
         */
        val totalSteps: Int = allSteps.size
    }
}
