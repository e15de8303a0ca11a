/*
 * Starts an email sign-up by copying the four form fields out of their state holders. It passes
 * them to the view model's signUp along with a SignUpCompletion bound to the screen's loading and
 * dialog state.
 */
package authentication

import androidx.compose.runtime.MutableState

import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.authentication.AuthenticationViewModel

suspend fun runEmailSignUp(
    authenticationViewModel: AuthenticationViewModel,
    name: MutableState<String>,
    email: MutableState<String>,
    password: MutableState<String>,
    confirmPassword: MutableState<String>,
    analytics: AnalyticsService,
    isLoading: MutableState<Boolean>,
    openDialogTitle: MutableState<String>,
    openDialogText: MutableState<String>,
    openDialog: MutableState<Boolean>
) {
    val nameValue = name.value
    val emailValue = email.value
    val passwordValue = password.value
    val confirmPasswordValue = confirmPassword.value
    val signUpCompletion = SignUpCompletion(
        analytics = analytics,
        authenticationViewModel = authenticationViewModel,
        isLoading = isLoading,
        openDialogTitle = openDialogTitle,
        openDialogText = openDialogText,
        openDialog = openDialog
    )
    // This function never compares the password with its confirmation. SignUpCompletion has a
    // PasswordMismatch message for when signUp reports that case.
    authenticationViewModel.signUp(nameValue, emailValue, passwordValue, confirmPasswordValue, signUpCompletion)
}
