package tre

import unnamed.BraroriaViewModel

// Side-effecting: Collects refreshHomeTrigger and re-fetches data when signaled
internal suspend fun collectHomeRefresh(viewModel: BraroriaViewModel) {
    // Suspends until the trigger flow completes or the caller is cancelled.
    viewModel.refreshHomeTrigger.collect(MainScreenHomeRefreshCollector(viewModel))
}
