/*
 * Derives a list item's key by passing an index and the lesson at that index to the supplied key
 * function.
 */
package com.belnenia.braroria.detail

import com.belnenia.braroria.model.LessonProgressData

private class CourseItemKey(
    private val key: (Int, LessonProgressData) -> Any,
    private val items: List<LessonProgressData>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
