/*
 * Turns a key function that takes an index and a section into one that takes only the index, by
 * looking up the section at that index.
 */
package com.belnenia.braroria.resources

import com.belnenia.braroria.model.PublishedSectionData

private class IndexedItemKey(
    private val key: (Int, PublishedSectionData) -> Any,
    private val items: List<PublishedSectionData>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
