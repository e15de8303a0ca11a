/*
 * Renders a centred card telling the user that a confirmation email was sent to the given address.
 * It offers three actions: check whether the address is confirmed, send the email again, or go
 * back to sign-in through logout. Four remembered states drive the card: two busy flags, a local
 * error message and a resend-success flag. The check and resend clicks each set their busy flag,
 * clear the earlier messages, then launch a coroutine that passes the state holders themselves to
 * VerificationCheck or ResendVerification, so those can update them while running. Afterwards the
 * view resets the busy flag. Errors from the view model's first email send come from its collected
 * uiState and show only while no local error is set.
 */
package com.belnenia.braroria.authentication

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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.notifications.rememberNotificationManager

import kotlinx.coroutines.launch

import resources.BraroriaColors
import resources.LocalBraroriaColors
import resources.LocalStringResources

@Composable
fun EmailVerificationView(email: String, authenticationViewModel: AuthenticationViewModel) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val coroutineScope = rememberCoroutineScope()
    val notificationManager = rememberNotificationManager()
    // Collecting the view model's state flow makes this view recompose whenever uiState changes,
    // so a new or cleared initialVerificationEmailError appears or disappears without any call
    // from here.
    val uiState by authenticationViewModel.uiState.collectAsState()
    // Each value is kept both as its MutableState holder, which is handed to the helper classes so
    // they can write to it, and as a delegated var used by this view. Both name the same state,
    // and remember keeps it across recompositions.
    val isCheckingVerificationState = remember { mutableStateOf(false) }
    var isCheckingVerification by isCheckingVerificationState
    val isResendingState = remember { mutableStateOf(false) }
    var isResending by isResendingState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val resendSuccessState = remember { mutableStateOf(false) }
    var resendSuccess by resendSuccessState

    // Error from the initial verification email send, shown unless this view set its own error
    val initialSendErrorText = uiState.initialVerificationEmailError?.let { reason ->
        when (reason) {
            // The when is used as a value, so it must cover every VerificationEmailSendError
            // constant. Each constant maps to a localized message, with RATE_LIMITED getting the
            // too-many-requests text.
            VerificationEmailSendError.RATE_LIMITED -> strings.emailVerificationResendTooMany
            VerificationEmailSendError.OTHER -> strings.emailVerificationResendError
        }
    }
    // A local error takes precedence over the initial-send error. With errorMessage null and
    // RATE_LIMITED pending, the too-many text shows; once a check sets errorMessage, that message
    // replaces it.
    val displayError = errorMessage ?: initialSendErrorText

    // The outer Box paints the themed background over the whole screen, behind the scrolling
    // column.
    Box(
        modifier = Modifier.fillMaxSize().background(themeColors.primaryBackground),
        contentAlignment = Alignment.Center
    ) {
        // The column scrolls so the card stays reachable on short screens or with large text. The
        // inner Box below caps the card at 500 dp wide while still letting it shrink on narrower
        // screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Card content with max width constraint
            Box(
                modifier = Modifier.widthIn(max = 500.dp),
                contentAlignment = Alignment.Center
            ) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
                    elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Mascot
                        MascotImage(
                            mascot = Mascot.POINTING,
                            modifier = Modifier.size(80.dp)
                        )

                        Spacer(Modifier.height(16.dp))

                        Text(
                            text = strings.emailVerificationTitle,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                            color = themeColors.primaryText,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(8.dp))

                        // Every {email} placeholder in the localized subtitle is replaced by the
                        // address passed in. A translation without the placeholder is shown
                        // unchanged.
                        Text(
                            text = strings.emailVerificationSubtitle.replace("{email}", email),
                            style = MaterialTheme.typography.bodyLarge,
                            color = themeColors.secondaryText,
                            textAlign = TextAlign.Center
                        )

                        Spacer(Modifier.height(16.dp))

                        Text(
                            text = strings.emailVerificationDescription,
                            style = MaterialTheme.typography.bodyMedium,
                            color = themeColors.secondaryText,
                            textAlign = TextAlign.Center
                        )

                        // Both the spacer and the text are emitted only when displayError is
                        // non-null, so they add no height otherwise.
                        if (displayError != null) {
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = displayError,
                                style = MaterialTheme.typography.bodySmall,
                                color = BraroriaColors.error,
                                textAlign = TextAlign.Center
                            )
                        }

                        // resendSuccess is cleared at the start of each check or resend click, so
                        // this confirmation lasts only until the next action.
                        if (resendSuccess) {
                            Spacer(Modifier.height(12.dp))
                            Text(
                                text = strings.emailVerificationResent,
                                style = MaterialTheme.typography.bodySmall,
                                color = themeColors.progressFill,
                                textAlign = TextAlign.Center
                            )
                        }

                        Spacer(Modifier.height(32.dp))

                        // Check verification button
                        Button(
                            onClick = {
                                isCheckingVerification = true
                                errorMessage = null
                                resendSuccess = false
                                coroutineScope.launch {
                                    // A verified result marks the view model verified; an
                                    // unverified one or a failure is shown in this view.
                                    VerificationCheck(
                                        authenticationViewModel, strings,
                                        isCheckingVerificationState, errorMessageState
                                    ).check()
                                    // Resetting here, after check() returns, stops the spinner and
                                    // re-enables both buttons whatever the result. Both buttons
                                    // stay disabled while either action runs, so a check and a
                                    // resend never overlap from this view. If the view leaves
                                    // composition first, the remembered coroutine scope is
                                    // cancelled and this line does not run.
                                    isCheckingVerification = false
                                }
                            },
                            enabled = !isCheckingVerification && !isResending,
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            shape = MaterialTheme.shapes.medium,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = themeColors.actionButtonBackground,
                                contentColor = themeColors.actionButtonContent
                            )
                        ) {
                            // The button height is fixed at 56 dp, so swapping the label for a 24
                            // dp spinner leaves the card's layout unchanged. The spinner is drawn
                            // in the background color to contrast with the filled button.
                            if (isCheckingVerification) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = themeColors.primaryBackground,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                Text(
                                    text = strings.emailVerificationCheck,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                        Spacer(Modifier.height(12.dp))

                        // Resend email button
                        OutlinedButton(
                            onClick = {
                                isResending = true
                                errorMessage = null
                                resendSuccess = false
                                authenticationViewModel.clearInitialVerificationEmailError()
                                coroutineScope.launch {
                                    // Just before this launch, the click also cleared the view
                                    // model's initial-send error. After any resend attempt, only
                                    // this view's own errorMessage can therefore show.
                                    ResendVerification(
                                        authenticationViewModel, isResendingState, resendSuccessState,
                                        strings, errorMessageState
                                    ).send()
                                    // This is the same reset as for the check: the resend spinner
                                    // stops and both buttons enable again once send() returns.
                                    isResending = false
                                }
                            },
                            enabled = !isCheckingVerification && !isResending,
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            shape = MaterialTheme.shapes.medium
                        ) {
                            // The outlined button's spinner uses the primary text color, matching
                            // the label shown when the button is idle.
                            if (isResending) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(24.dp),
                                    color = themeColors.primaryText,
                                    strokeWidth = 2.dp
                                )
                            } else {
                                Text(
                                    text = strings.emailVerificationResend,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = themeColors.primaryText
                                )
                            }
                        }

                        Spacer(Modifier.height(16.dp))

                        // Back to sign in link
                        TextButton(
                            onClick = {
                                authenticationViewModel.logout(notificationManager)
                            }
                        ) {
                            // Going back to sign-in is done by logging out through the view model.
                            // This button stays enabled while a check or resend is running.
                            Text(
                                text = strings.emailVerificationBackToSignIn,
                                style = MaterialTheme.typography.bodyMedium,
                                color = themeColors.secondaryText
                            )
                        }
                    }
                }
            }
        }
    }
}
