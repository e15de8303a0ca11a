package com.belnenia.braroria.learning.response

/**
 * Private to this file; equality compares both id and text.
 */
internal data class IndexedTile(
    val id: String,
    val text: String,
)
