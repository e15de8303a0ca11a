/*
 * Starts an email login by handing the entered email and password to the view model, along with a
 * LoginCompletion bound to the same loading and dialog state, which reports the result.
 */
package authentication

import androidx.compose.runtime.MutableState

import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.authentication.AuthenticationViewModel

suspend fun runEmailLogin(
    authenticationViewModel: AuthenticationViewModel,
    email: MutableState<String>,
    password: MutableState<String>,
    analytics: AnalyticsService,
    isLoading: MutableState<Boolean>,
    openDialogTitle: MutableState<String>,
    openDialogText: MutableState<String>,
    openDialog: MutableState<Boolean>
) {
    // Each value is read once here, so the login uses what the fields held at call time even if
    // the user keeps typing.
    val emailValue = email.value
    val passwordValue = password.value
    val loginCompletion = LoginCompletion(
        analytics = analytics,
        authenticationViewModel = authenticationViewModel,
        isLoading = isLoading,
        openDialogTitle = openDialogTitle,
        openDialogText = openDialogText,
        openDialog = openDialog
    )
    authenticationViewModel.login(emailValue, passwordValue, loginCompletion)
}
