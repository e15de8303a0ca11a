/*
 * Turns each learning-session navigation event into a NavHostController navigation call. As a
 * FlowCollector, it can be passed to a flow's collect, which handles events one at a time in the
 * order they are emitted.
 */
package learning

import androidx.navigation.NavHostController

import com.belnenia.braroria.navigation.CourseCompleteRoute
import com.belnenia.braroria.presentation.LearningSessionNavigationEvent

import kotlinx.coroutines.flow.FlowCollector

class LearningSessionNavigationCollector(
    private val navController: NavHostController
) : FlowCollector<LearningSessionNavigationEvent> {
    override suspend fun emit(value: LearningSessionNavigationEvent) {
        when (value) {
            is LearningSessionNavigationEvent.NavigateToCourseComplete -> {
                // Passes the event's courseId, correctAnswers and answeredCount to
                // CourseCompleteRoute by position, so their order must match that constructor's
                // parameters.
                navController.navigate(
                    CourseCompleteRoute(
                        value.courseId,
                        value.correctAnswers,
                        value.answeredCount
                    )
                )
            }
        }
    }
}
