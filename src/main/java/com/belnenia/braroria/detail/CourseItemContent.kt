/*
 * Renders one lesson row of a lazy list by index. It looks up the lesson, builds click callbacks
 * bound to that lesson's id and passes them, with the index, to AnimatedLessonCard.
 */
package com.belnenia.braroria.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.belnenia.braroria.model.LessonProgressData

private class CourseItemContent(
    private val items: List<LessonProgressData>,
    private val onLessonClick: (String) -> Unit,
    private val onStartLearning: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val lesson = items[index]
        // Keyed on the callback and the lesson, so recompositions reuse the same lambda until
        // either one changes.
        val onItemClick = remember(onLessonClick, lesson) { { onLessonClick(lesson.id) } }
        // Only completed lessons get an action callback; other lessons pass null.
        val onActionClick = if (lesson.isCompleted) {
            remember(onStartLearning, lesson) { { onStartLearning(lesson.id) } }
        } else {
            null
        }
        AnimatedLessonCard(
            lesson,
            index,
            onItemClick,
            onActionClick
        )
    }
}
