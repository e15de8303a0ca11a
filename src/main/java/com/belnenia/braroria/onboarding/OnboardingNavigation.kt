/*
 * Sealed type with one singleton case, Complete, so exhaustive when-expressions over it need only
 * that branch.
 */
package com.belnenia.braroria.onboarding

sealed class OnboardingNavigation {
    data object Complete : OnboardingNavigation()
}
