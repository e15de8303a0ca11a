package unnamed

import com.belnenia.braroria.crash.CrashReportingManager
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards the signed-in user's id to crash reporting.
 */
class SetCrashUserIdAction(
    private val crashReportingManager: CrashReportingManager,
    private val user: UserProfile
) {

    /**
     * The id is set on every call; ClearCrashUserIdEffect resets it to null.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        crashReportingManager.setUserId(user.id)
    }
}
