/*
 * Re-fetches active courses, recommended courses, recommendations, streak data and daily goal on
 * each Unit emitted to it, one suspend call after another.
 */
package tre

import kotlinx.coroutines.flow.FlowCollector
import unnamed.BraroriaViewModel

internal class MainScreenHomeRefreshCollector(
    private val viewModel: BraroriaViewModel
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        viewModel.fetchActiveCourses()
        viewModel.fetchRecommendedCourses()
        viewModel.fetchRecommendations()
        viewModel.fetchStreakData()
        viewModel.fetchDailyGoal()
    }
}
