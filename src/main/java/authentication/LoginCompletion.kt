/*
 * Reports the outcome of an email-and-password login back to the screen. Both paths first clear
 * the loading flag. Success logs an email login event and hands the profile to
 * onLoginAuthenticated. Failure maps the exception to a dialog message and opens the dialog.
 */
package authentication

import androidx.compose.runtime.MutableState

import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.authentication.AuthError
import com.belnenia.braroria.authentication.AuthenticationViewModel

import firebase.onCompletion

import unnamed.UserProfile

class LoginCompletion(
    private val analytics: AnalyticsService,
    private val authenticationViewModel: AuthenticationViewModel,
    private val isLoading: MutableState<Boolean>,
    private val openDialogTitle: MutableState<String>,
    private val openDialogText: MutableState<String>,
    private val openDialog: MutableState<Boolean>
) : onCompletion<UserProfile> {

    override fun onSuccess(userProfile: UserProfile) {
        isLoading.value = false
        analytics.logEvent(AnalyticsEvent.Login("email"))
        authenticationViewModel.onLoginAuthenticated(userProfile)
    }

    override fun onError(e: Exception) {
        isLoading.value = false
        openDialogTitle.value = "Login Failed"
        openDialogText.value =
            when (e) {
                is AuthError.InvalidCredentials -> "Invalid email or password"
                is AuthError.NetworkError -> "Network connection issue. Please check your internet connection."
                is AuthError.ServerError -> "Server error. Please try again later."
                else -> e.message ?: "An unknown error occurred"
            }
        openDialog.value = true
    }

}
