package com.belnenia.braroria.detail

import com.belnenia.braroria.model.LessonProgressData

private class CourseItemContentType(
    private val items: List<LessonProgressData>
) : (Int) -> Any? {
    // Items carry no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index falls outside items, before null is
        // returned.
        items[index]
        return null
    }
}
