/*
 * Opens dictionary search with each non-null process-text request's query, then clears the event
 * bus three seconds later.
 */
package tre

import androidx.navigation.NavHostController
import com.belnenia.braroria.intents.ProcessTextEventBus
import com.belnenia.braroria.intents.ProcessTextRequest
import com.belnenia.braroria.navigation.DictionarySearchRoute
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Side-effecting: Opens the dictionary search for each text request, then clears it
internal class MainScreenProcessTextCollector(
    private val navController: NavHostController
) : FlowCollector<ProcessTextRequest?> {

    override suspend fun emit(value: ProcessTextRequest?) {
        // Null means no pending request, so nothing happens.
        val request = value ?: return
        // launchSingleTop avoids a second search screen when one is already on top.
        navController.navigate(DictionarySearchRoute(request.query, "kw")) {
            launchSingleTop = true
        }
        delay(3000)
        ProcessTextEventBus.clear()
    }
}
