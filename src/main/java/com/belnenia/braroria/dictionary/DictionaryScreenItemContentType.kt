package com.belnenia.braroria.dictionary

class DictionaryScreenItemContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    // Items carry no content type
    override fun invoke(index: Int): Any? {
        // Read only for its bounds check; an out-of-range index throws.
        items[index]
        return null
    }
}
