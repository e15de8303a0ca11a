package com.belnenia.braroria.components

/**
 * Answer option result states for visual feedback
 */
enum class AnswerOptionResult {
    /**
     * Only NONE lets isSelected decide the background.
     */
    NONE,       // Default state
    CORRECT,    // Answer is correct
    INCORRECT   // Answer is incorrect
}
