package com.belnenia.braroria.credits

import com.belnenia.braroria.model.PublishedCreditSection

/** Content type of a credits item; all items share the same (null) type. */
internal class CreditsItemContentType(
    private val items: List<PublishedCreditSection>
) : (Int) -> Any? {

    /**
     * Still indexes items, so an out-of-range index throws instead of returning null.
     */
    override fun invoke(index: Int): Any? {
        val section = items[index]
        return null
    }
}
