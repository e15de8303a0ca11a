/*
 * A key function that returns null for every in-range index.
 */
package com.belnenia.braroria.resources

import com.belnenia.braroria.model.PublishedSectionData

private class NullItemKey(private val items: List<PublishedSectionData>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_VARIABLE")
        val section = items[index]
        return null
    }
}
