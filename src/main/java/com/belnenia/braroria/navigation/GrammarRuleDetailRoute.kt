/*
 * Serializable route type whose only argument is a rule identifier string.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

@Serializable
data class GrammarRuleDetailRoute(
    val ruleId: String,
)
