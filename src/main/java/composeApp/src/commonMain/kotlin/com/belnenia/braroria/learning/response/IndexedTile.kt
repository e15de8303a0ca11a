package com.belnenia.braroria.learning.response

/**
 * Private to this file; equality compares both id and text.
 */
private data class IndexedTile(
    val id: String,
    val text: String,
)
