package tre

import androidx.navigation.NavHostController
import com.belnenia.braroria.intents.ProcessTextEventBus

// Side-effecting: Collects flow of ProcessTextRequest and triggers actions
internal suspend fun collectProcessTextRequests(
    navController: NavHostController
) {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    ProcessTextEventBus.state.collect(MainScreenProcessTextCollector(navController))
}
