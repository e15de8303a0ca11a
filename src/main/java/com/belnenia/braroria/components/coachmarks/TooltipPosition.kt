package com.belnenia.braroria.components.coachmarks

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.IntOffset

/**
 * Tooltip positioning result: alignment and offset.
 */
internal data class TooltipPosition(
    val alignment: Alignment,
    val offset: IntOffset,
)
