package com.belnenia.braroria.learning.response

/**
 * Equality compares both id and text.
 */
internal data class IndexedTile(
    val id: String,
    val text: String,
)
