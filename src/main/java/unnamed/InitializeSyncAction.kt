package unnamed

import com.belnenia.braroria.sync.SyncManager
import kotlinx.coroutines.CoroutineScope

/**
 * Initializes the sync manager, if there is one.
 */
class InitializeSyncAction(private val syncManager: SyncManager?) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // A null manager makes this a no-op, matching ShutdownSyncEffect.
        syncManager?.initialize()
    }
}
