/*
 * Lays out children left to right and wraps them onto new rows, like a flow row, using a custom
 * measure policy for a Compose Layout. The measure pass measures each child once, groups the
 * results into rows, and breaks a row when the next child would overflow the incoming max width or
 * the row already holds maxItemsInEachRow items. Each row is as tall as its tallest child, and
 * rows stack with no gaps between them. During placement, the horizontal arrangement sets where
 * each row starts, or in the SpaceBetween case, the gaps between its items.
 */
package com.belnenia.braroria.learning

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints

@Composable
private fun FlowRow(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    maxItemsInEachRow: Int = Int.MAX_VALUE,
    content: @Composable () -> Unit
) {
    // The policy object is rebuilt only when horizontalArrangement or maxItemsInEachRow changes,
    // so measure can read both values straight from the closure.
    val measurePolicy = remember(horizontalArrangement, maxItemsInEachRow) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                val rows = mutableListOf<List<Placeable>>()
                // Zeroing minWidth stops a parent's minimum width from stretching every child. The
                // other bounds are kept, so a single child may still be as wide as maxWidth.
                val rowConstraints = constraints.copy(minWidth = 0)

                var currentRow = mutableListOf<Placeable>()
                var currentRowWidth = 0
                var currentRowItemCount = 0

                measurables.forEach { measurable ->
                    val placeable = measurable.measure(rowConstraints)
                    
                    // For example, with maxWidth 300 and widths 120, 120 and 100, the third child
                    // gives 240 + 100 = 340 > 300 and starts a new row. With maxItemsInEachRow =
                    // 2, it would also wrap on count alone.
                    if (currentRowWidth + placeable.width > constraints.maxWidth || 
                        currentRowItemCount >= maxItemsInEachRow) {
                        // The row is closed before the current child is added. If the very first
                        // child is wider than maxWidth, the row pushed here is empty.
                        rows.add(currentRow)
                        currentRow = mutableListOf()
                        currentRowWidth = 0
                        currentRowItemCount = 0
                    }
                    
                    currentRow.add(placeable)
                    currentRowWidth += placeable.width
                    currentRowItemCount++
                }

                // The row still open when the loop ends is never added inside it, so it is added
                // here.
                if (currentRow.isNotEmpty()) {
                    rows.add(currentRow)
                }

                // An empty row contributes height 0 through the null fallback.
                val rowHeights = rows.map { row ->
                    row.maxOfOrNull { it.height } ?: 0
                }
                
                val totalHeight = rowHeights.sum()
                
                // The width is always the full maxWidth, whatever the rows occupy, and the height
                // is the plain sum of the row heights.
                return layout(constraints.maxWidth, totalHeight) {
                    var yPosition = 0
                    
                    rows.forEachIndexed { rowIndex, row ->
                        val rowHeight = rowHeights[rowIndex]
                        
                        // The result is only the row's starting x, and the loop at the end packs
                        // the items edge to edge from it. For example, Center with maxWidth 300
                        // and a row 200 wide starts at 50.
                        val xPosition = when (horizontalArrangement) {
                            Arrangement.Start -> 0
                            Arrangement.Center -> {
                                val rowWidth = row.sumOf { it.width }
                                (constraints.maxWidth - rowWidth) / 2
                            }
                            Arrangement.End -> {
                                val rowWidth = row.sumOf { it.width }
                                constraints.maxWidth - rowWidth
                            }
                            Arrangement.SpaceEvenly -> {
                                val rowWidth = row.sumOf { it.width }
                                (constraints.maxWidth - rowWidth) / (row.size + 1)
                            }
                            // For more than one item, this branch places the row itself instead of
                            // returning a starting offset.
                            Arrangement.SpaceBetween -> {
                                if (row.size <= 1) 0 
                                else {
                                    val rowWidth = row.sumOf { it.width }
                                    // Integer division drops the remainder. For example, maxWidth
                                    // 300 with widths 100, 100 and 40 gives (300 - 240) / 2 = 30,
                                    // so the items sit at x = 0, 130 and 260.
                                    val spaceWidth = (constraints.maxWidth - rowWidth) / (row.size - 1)
                                    var currentX = 0
                                    row.forEachIndexed { index, placeable ->
                                        placeable.place(currentX, yPosition)
                                        currentX += placeable.width + if (index < row.size - 1) spaceWidth else 0
                                    }
                                    yPosition += rowHeight
                                    // This exits only this row's lambda and skips the shared
                                    // placement and the increment below, which is why yPosition is
                                    // advanced just above.
                                    return@forEachIndexed
                                }
                            }
                            Arrangement.SpaceAround -> {
                                val rowWidth = row.sumOf { it.width }
                                (constraints.maxWidth - rowWidth) / (row.size * 2)
                            }
                            else -> 0
                        }

                        // This is skipped exactly when the SpaceBetween branch has already placed
                        // the row.
                        if (horizontalArrangement != Arrangement.SpaceBetween || row.size <= 1) {
                            var currentX = xPosition
                            row.forEach { placeable ->
                                placeable.place(currentX, yPosition)
                                currentX += placeable.width
                            }
                        }
                        
                        yPosition += rowHeight
                    }
                }
            }
        }
    }

    // Layout runs the remembered policy on every measure pass over the emitted content.
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}
