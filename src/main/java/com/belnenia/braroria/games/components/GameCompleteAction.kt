/*
 * Holds one clickable action's label and handler; isPrimary defaults to false.
 */
package com.belnenia.braroria.games.components

data class GameCompleteAction(
    val label: String,
    val onClick: () -> Unit,
    val isPrimary: Boolean = false
)
