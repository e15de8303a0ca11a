package com.belnenia.braroria.util

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Calculates the width size class based on available width in dp.
 * Breakpoints:
 * - Compact: < 600dp
 * - Medium: 600dp - 840dp
 * - Expanded: >= 840dp
 */
fun calculateWindowWidthSizeClass(widthDp: Dp): WindowWidthSizeClass {
    // Branches are tested in order, so exactly 600dp is MEDIUM and exactly 840dp is EXPANDED.
    return when {
        widthDp < 600.dp -> WindowWidthSizeClass.COMPACT
        widthDp < 840.dp -> WindowWidthSizeClass.MEDIUM
        else -> WindowWidthSizeClass.EXPANDED
    }
}
