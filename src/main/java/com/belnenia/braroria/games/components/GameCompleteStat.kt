/*
 * Pairs a label with a text value and an optional color, null by default.
 */
package com.belnenia.braroria.games.components

import androidx.compose.ui.graphics.Color

data class GameCompleteStat(
    val label: String,
    val value: String,
    val color: Color? = null
)
