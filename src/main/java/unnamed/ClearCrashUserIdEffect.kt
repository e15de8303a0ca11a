package unnamed

import androidx.compose.runtime.DisposableEffectResult
import com.belnenia.braroria.crash.CrashReportingManager

/**
 * Clears the crash reporting user id on dispose.
 */
class ClearCrashUserIdEffect(
    private val crashReportingManager: CrashReportingManager
) : DisposableEffectResult {

    override fun dispose() {
        // Passing null drops the id set by SetCrashUserIdAction.
        crashReportingManager.setUserId(null)
    }
}
