/*
 * Turns a flow of onboarding navigation events into a plain callback: each Complete event passed
 * to emit runs onComplete.
 */
package com.belnenia.braroria.onboarding

import kotlinx.coroutines.flow.FlowCollector

/**
 * A [kotlinx.coroutines.flow.FlowCollector] that calls [onComplete] when it receives
 * [OnboardingNavigation.Complete].
 */
internal class CompleteNavigationCollector(
    private val onComplete: () -> Unit,
) : FlowCollector<OnboardingNavigation> {
    /**
     * Runs in the collecting coroutine, so onComplete executes on whatever dispatcher collects the
     * flow.
     */
    override suspend fun emit(event: OnboardingNavigation) {
        when (event) {
            is OnboardingNavigation.Complete -> onComplete()
        }
    }
}
