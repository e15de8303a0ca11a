/*
 * Builds each item's key by passing its index and item to key.
 */
package com.belnenia.braroria.dictionary

class DictionaryScreenItemKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
