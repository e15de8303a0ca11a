/*
 * Refetches courses, streak and daily goal for Tre, or bumps a refresh counter for Community; any
 * other screen does nothing.
 */
package tre

import androidx.compose.runtime.MutableState
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

// Side-effecting: Refreshes data for the screen being shown
internal suspend fun refreshForScreen(
    currentScreen: BraroriaScreen,
    viewModel: BraroriaViewModel,
    communityRefreshKey: MutableState<Int>
) {
    if (currentScreen == BraroriaScreen.Tre) {
        viewModel.fetchActiveCourses()
        viewModel.fetchStreakData()
        viewModel.fetchDailyGoal()
    }
    if (currentScreen == BraroriaScreen.Community) {
        // Incrementing, e.g. 3 to 4, gives observers a new value.
        communityRefreshKey.value = communityRefreshKey.value + 1
    }
}
