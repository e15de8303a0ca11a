package com.belnenia.braroria.grammar

/**
 * Sự kiện điều hướng từ module Grammar
 */
sealed class GrammarNavigationEvent {
    /**
     * Only the rule id travels with this event, not rule content.
     */
    data class NavigateToRuleDetail(val ruleId: String) : GrammarNavigationEvent()
    /**
     * Data object: one shared instance, compared by identity.
     */
    data object NavigateBack : GrammarNavigationEvent()
}
