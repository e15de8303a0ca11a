/*
 * Renders the authentication card and routes each submission to email login, email sign-up, Google
 * sign-in or Apple sign-in. All form and dialog state lives in remembered MutableState holders.
 * These are handed by reference to runEmailLogin, runEmailSignUp and the completion objects, so
 * whatever those write back (loading flag, dialog title, text, visibility) recomposes this screen.
 * Every submit path raises isLoading first, which disables all three buttons. This function never
 * lowers it again, so that is left to the code it hands the holders to.
 */
package authentication

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.authentication.AuthError
import com.belnenia.braroria.authentication.AuthenticationViewModel
import com.belnenia.braroria.authentication.components.SocialSignInButton
import com.belnenia.braroria.authentication.components.SocialSignInDefaults
import com.belnenia.braroria.authentication.rememberAppleSignInHelper
import com.belnenia.braroria.authentication.rememberGoogleSignInHelper
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import kotlinx.coroutines.launch
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Sign-in and sign-up screen shown by App while no profile is signed in. Email sign-in and sign-up
 * go through [runEmailLogin] / [runEmailSignUp]; their completions report failures in the dialog.
 * Google and Apple go through the view model when the platform gives a helper; without one (desktop)
 * the completion reports the provider as unavailable.
 */
@Composable
fun AuthenticationView(authenticationViewModel: AuthenticationViewModel) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val analytics = LocalAnalyticsService.current
    val coroutineScope = rememberCoroutineScope()
    // Either helper is null where the platform offers no such provider; the Google and Apple
    // buttons check this on every tap instead of being hidden.
    val googleSignInHelper = rememberGoogleSignInHelper()
    val appleSignInHelper = rememberAppleSignInHelper()

    // Toggling isSignUp only changes which fields and labels show; name and confirmPassword keep
    // their text while hidden and are still what runEmailSignUp receives later.
    var isSignUp by remember { mutableStateOf(false) }
    // One flag unmasks both password fields, though only the password field carries the toggle
    // icon.
    var passwordVisible by remember { mutableStateOf(false) }
    // Kept as MutableState objects rather than delegated values so the holders themselves can be
    // passed to AuthField and the email helpers, which read and write .value.
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    // The dialog state is three holders: title and text carry the message, while openDialog alone
    // decides whether the AlertDialog at the end is shown.
    val openDialogTitle = remember { mutableStateOf("") }
    val openDialogText = remember { mutableStateOf("") }
    val openDialog = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize().background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        // verticalScroll keeps the whole card reachable on short screens once sign-up adds the
        // name and confirm fields.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // widthIn before fillMaxWidth caps the card: in a 360dp-wide column it fills the
            // width, while in a 1000dp window it stops at 500dp and is centred.
            Card(
                modifier = Modifier.widthIn(max = 500.dp).fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    MascotImage(mascot = Mascot.POINTING, modifier = Modifier.size(80.dp))
                    Spacer(Modifier.height(16.dp))
                    // The sign-up heading and button label are fixed English text, while the login
                    // ones come from strings.
                    Text(
                        text = if (isSignUp) "Create your account" else strings.login,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold,
                        color = themeColors.primaryText,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(16.dp))

                    if (isSignUp) {
                        AuthField(name, strings.name, strings.yourFullName)
                    }
                    AuthField(email, strings.email, strings.emailPlaceholder, KeyboardType.Email)
                    // The placeholder differs by mode, and only this field gets the show/hide
                    // icon.
                    AuthField(
                        password, strings.password,
                        if (isSignUp) strings.createAPassword else strings.passwordPlaceholder,
                        KeyboardType.Password, passwordVisible,
                        trailing = {
                            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                                Icon(
                                    imageVector = if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                    contentDescription = if (passwordVisible) strings.hidePassword else strings.showPassword
                                )
                            }
                        }
                    )
                    if (isSignUp) {
                        AuthField(
                            confirmPassword, strings.confirmPasswordLabel, strings.reenterYourPassword,
                            KeyboardType.Password, passwordVisible
                        )
                    }

                    Spacer(Modifier.height(16.dp))
                    // isLoading is set before launch, so the button is disabled as soon as this
                    // recomposes and a second tap cannot start another request.
                    Button(
                        onClick = {
                            isLoading.value = true
                            coroutineScope.launch {
                                // The mode is read inside the coroutine; sign-up also passes name
                                // and confirmPassword, login only email and password.
                                if (isSignUp) {
                                    runEmailSignUp(
                                        authenticationViewModel, name, email, password, confirmPassword, analytics,
                                        isLoading, openDialogTitle, openDialogText, openDialog
                                    )
                                } else {
                                    runEmailLogin(
                                        authenticationViewModel, email, password, analytics,
                                        isLoading, openDialogTitle, openDialogText, openDialog
                                    )
                                }
                            }
                        },
                        enabled = !isLoading.value,
                        modifier = Modifier.fillMaxWidth().height(56.dp),
                        shape = MaterialTheme.shapes.medium,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = themeColors.actionButtonBackground,
                            contentColor = themeColors.actionButtonContent
                        )
                    ) {
                        // While loading, the label is replaced by a small spinner drawn in the
                        // primary background colour.
                        if (isLoading.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = themeColors.primaryBackground,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(
                                text = if (isSignUp) "Sign Up" else strings.login,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    // Each tap builds a fresh completion around the same state holders, and
                    // isLoading is raised before the branch, so the unavailable case goes through
                    // completion.onError just as a provider failure would.
                    SocialSignInButton(
                        config = SocialSignInDefaults.google(Icons.Filled.AccountCircle),
                        onClick = {
                            val completion = GoogleSignInCompletion(
                                analytics, authenticationViewModel, isLoading,
                                openDialogTitle, openDialogText, openDialog
                            )
                            isLoading.value = true
                            if (googleSignInHelper != null) {
                                authenticationViewModel.signInWithGoogle(googleSignInHelper, completion)
                            } else {
                                // No helper on this platform: a GoogleSignInFailed error is
                                // reported straight away and the view model is never called.
                                completion.onError(AuthError.GoogleSignInFailed("Google Sign-In is not available on this device"))
                            }
                        },
                        enabled = !isLoading.value
                    )
                    Spacer(Modifier.height(8.dp))
                    // Same flow as the Google button, with the Apple helper and AppleSignInFailed.
                    SocialSignInButton(
                        config = SocialSignInDefaults.apple(Icons.Filled.Person),
                        onClick = {
                            val completion = AppleSignInCompletion(
                                analytics, authenticationViewModel, isLoading,
                                openDialogTitle, openDialogText, openDialog
                            )
                            isLoading.value = true
                            if (appleSignInHelper != null) {
                                authenticationViewModel.signInWithApple(appleSignInHelper, completion)
                            } else {
                                completion.onError(AuthError.AppleSignInFailed("Sign in with Apple is not available on this device"))
                            }
                        },
                        enabled = !isLoading.value
                    )

                    Spacer(Modifier.height(12.dp))
                    // Switching mode leaves the entered text, the loading flag and any open dialog
                    // untouched.
                    TextButton(onClick = { isSignUp = !isSignUp }) {
                        Text(
                            text = if (isSignUp) "Already have an account? ${strings.login}" else "New here? Create an account",
                            style = MaterialTheme.typography.bodyMedium,
                            color = themeColors.secondaryText
                        )
                    }
                }
            }
        }
    }

    // Both dismissal and OK only clear openDialog, so title and text stay as they are until
    // something writes them again.
    if (openDialog.value) {
        AlertDialog(
            onDismissRequest = { openDialog.value = false },
            title = { Text(openDialogTitle.value) },
            text = { Text(openDialogText.value) },
            confirmButton = {
                TextButton(onClick = { openDialog.value = false }) { Text(strings.ok) }
            }
        )
    }
}

/**
 * A single-line field bound directly to a MutableState: every keystroke writes value.value, which
 * recomposes the caller. Masking applies only when keyboardType is Password and visible is false,
 * so the email and name fields ignore visible. For example, the password field with
 * passwordVisible false gets PasswordVisualTransformation. The same field with it true, or any
 * Text field, shows plain text.
 */
@Composable
private fun AuthField(
    value: MutableState<String>,
    label: String,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    visible: Boolean = true,
    trailing: @Composable (() -> Unit)? = null,
) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        placeholder = { Text(placeholder) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (keyboardType == KeyboardType.Password && !visible) PasswordVisualTransformation() else VisualTransformation.None,
        trailingIcon = trailing,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    )
}
