/*
 * Adapts a per-item content-type function into one that is looked up by list index.
 */
package com.belnenia.braroria.classes

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
