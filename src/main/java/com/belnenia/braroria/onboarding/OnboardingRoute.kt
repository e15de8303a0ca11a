/*
 * Stateless serializable singleton with no properties, so serializing it produces an empty
 * structure.
 */
package com.belnenia.braroria.onboarding

import kotlinx.serialization.Serializable

@Serializable
object OnboardingRoute
