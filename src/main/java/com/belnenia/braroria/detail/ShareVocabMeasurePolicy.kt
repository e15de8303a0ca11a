/*
 * Measures only the first child, keeping the incoming maximum constraints but dropping the
 * minimums. It reports a size of 0 by 0 and places that child far off-screen, and all four
 * intrinsic queries answer 0 to match. Any children after the first are neither measured nor
 * placed.
 */
package com.belnenia.braroria.detail

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal object ShareVocabMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val measurable = measurables.firstOrNull()
        // Dropping the minimums lets the child keep its own size, such as the 400dp card, even
        // when the parent imposes a minimum. With no children, placeable is null and nothing is
        // placed.
        val placeable = measurable?.measure(constraints.copy(minWidth = 0, minHeight = 0))
        // Takes no space and draws the content far off-screen, so it can be captured without being shown.
        return layout(0, 0) {
            placeable?.place(-10_000, -10_000)
        }
    }

    /**
     * Intrinsics are 0, as measure always reports 0 by 0 here.
     */
    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int
    ): Int {
        return 0
    }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int
    ): Int {
        return 0
    }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurables: List<IntrinsicMeasurable>,
        height: Int
    ): Int {
        return 0
    }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurables: List<IntrinsicMeasurable>,
        width: Int
    ): Int {
        return 0
    }
}
