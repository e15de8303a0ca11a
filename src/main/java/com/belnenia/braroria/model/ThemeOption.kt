/*
 * Maps a stored theme string to one of three families. Lookup goes by value, not by constant name,
 * so DUSK is found from "evening".
 */
package com.belnenia.braroria.model

/**
 * The three theme families. value is the string stored in settings and written by the onboarding
 * cards: the dusk card writes "evening".
 */
enum class ThemeOption(val value: String) {
    DAY("day"),
    DUSK("evening"),
    NIGHT("night");

    companion object {
        /**
         * Exact, case-sensitive match on value; null or an unknown string gives DAY, the default
         * theme.
         */
        fun fromValue(value: String?): ThemeOption = entries.find { it.value == value } ?: DAY
    }
}
