/*
 * Value type for one grid cell; equality compares both row and column.
 */
package com.belnenia.braroria.presentation

data class GridCell(val row: Int, val col: Int)
