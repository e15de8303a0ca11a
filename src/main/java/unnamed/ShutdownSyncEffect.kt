package unnamed

import androidx.compose.runtime.DisposableEffectResult
import com.belnenia.braroria.sync.SyncManager

/**
 * Shuts down the sync manager, if there is one, on dispose.
 */
class ShutdownSyncEffect(private val syncManager: SyncManager?) : DisposableEffectResult {

    override fun dispose() {
        // This is the counterpart to InitializeSyncAction; a null manager makes dispose a no-op.
        syncManager?.shutdown()
    }
}
