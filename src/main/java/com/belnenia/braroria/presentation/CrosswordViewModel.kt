package com.belnenia.braroria.presentation

/**
 * The separator keeps (1,23) and (12,3) distinct, as "1:23" and "12:3".
 */
fun cellKey(row: Int, col: Int): String = "$row:$col"
