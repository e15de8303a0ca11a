package com.belnenia.braroria.credits

import com.belnenia.braroria.model.PublishedCreditSection

/** Derives the lazy-list key of a credits item from its index and section. */
internal class CreditsItemKey(
    private val key: (Int, PublishedCreditSection) -> Any,
    private val items: List<PublishedCreditSection>
) : (Int) -> Any {

    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
