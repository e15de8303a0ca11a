/*
 * Handles the outcome of an Apple sign-in by writing to Compose state that the screen observes. On
 * success it clears the loading flag, logs a login event tagged apple and passes the profile to
 * the view model. On failure it clears the loading flag, fills the dialog title and text, and then
 * opens the dialog.
 */
package authentication

import androidx.compose.runtime.MutableState

import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.authentication.AuthError
import com.belnenia.braroria.authentication.AuthenticationViewModel

import firebase.onCompletion

import unnamed.UserProfile

class AppleSignInCompletion(
    private val analytics: AnalyticsService,
    private val authenticationViewModel: AuthenticationViewModel,
    private val isLoading: MutableState<Boolean>,
    private val openDialogTitle: MutableState<String>,
    private val openDialogText: MutableState<String>,
    private val openDialog: MutableState<Boolean>
) : onCompletion<UserProfile> {
    
    override fun onSuccess(result: UserProfile) {
        isLoading.value = false
        analytics.logEvent(AnalyticsEvent.Login("apple"))
        authenticationViewModel.onAuthenticated(result)
    }
    
    /**
     * The when takes the first matching AuthError case. Any other exception, including one that is
     * not an AuthError, gets a generic prefix followed by its own message.
     */
    override fun onError(error: Exception) {
        isLoading.value = false
        openDialogTitle.value = "Sign-In Failed"
        openDialogText.value =
            when(error) {
                is AuthError.AppleSignInCancelled -> "Sign-in was cancelled"
                is AuthError.NetworkError -> "Network error. Please check your connection."
                is AuthError.AppleSignInFailed -> error.message
                else -> "An error occurred during sign-in: ${error.message}"
            }
        openDialog.value = true
    }
}
