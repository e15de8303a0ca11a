/*
 * Keeps the three password fields, a busy flag, a message and a done flag in remembered state, and
 * calls the changePassword extension from a coroutine. The result comes back through an
 * onCompletion callback: success clears the fields and shows a success message, and failure maps
 * known AuthError kinds to readable text.
 */
package settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.authentication.AuthError
import com.belnenia.braroria.authentication.AuthenticationViewModel
import com.belnenia.braroria.authentication.changePassword
import firebase.onCompletion
import kotlinx.coroutines.launch
import resources.BraroriaColors
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/** Form for changing the account password; the check and the change are [changePassword]'s. */
@Composable
fun ChangePasswordScreen(onBack: () -> Unit, authViewModel: AuthenticationViewModel) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val scope = rememberCoroutineScope()
    // The fields are held by plain remember, so they are lost when the screen leaves composition.
    var current by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    // busy disables the button from the click until either callback runs.
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize().background(colors.primaryBackground).padding(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier.widthIn(max = 500.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            Text(strings.changePassword, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = colors.primaryText)
            // All three fields are built in one loop from (label, value, setter) triples, and each
            // setter writes its own state var.
            for ((label, value, set) in listOf(
                Triple(strings.currentPassword, current) { v: String -> current = v },
                Triple(strings.newPassword, new) { v: String -> new = v },
                Triple(strings.confirmPassword, confirm) { v: String -> confirm = v },
            )) {
                // PasswordVisualTransformation only masks the text on screen; the stored value is
                // unchanged.
                OutlinedTextField(
                    value = value, onValueChange = set, label = { Text(label) }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth()
                )
            }
            // done chooses the success colour; otherwise the message shows in the error colour.
            message?.let { Text(it, color = if (done) colors.success else BraroriaColors.error) }
            // busy is set and the old message cleared before the coroutine starts, so the button
            // disables at once.
            Button(
                onClick = {
                    busy = true
                    message = null
                    scope.launch {
                        // The three values are passed as they stand when the coroutine runs.
                        authViewModel.changePassword(current, new, confirm, object : onCompletion<Unit> {
                            // Success clears all three fields and sets done, so the message uses
                            // the success colour.
                            override fun onSuccess(result: Unit) {
                                busy = false
                                done = true
                                message = "Password changed"
                                current = ""; new = ""; confirm = ""
                            }

                            // done is reset so that a failure after an earlier success shows in
                            // the error colour.
                            override fun onError(e: Exception) {
                                busy = false
                                done = false
                                // InvalidCredentials and WeakPassword get fixed texts; any other
                                // error shows its own message, or a generic text when it has none.
                                message = when (e) {
                                    is AuthError.InvalidCredentials -> "Current password is incorrect"
                                    is AuthError.WeakPassword -> "Password is too weak. Use at least 6 characters."
                                    else -> e.message ?: "An unknown error occurred"
                                }
                            }
                        })
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth()
            ) { Text(strings.changePassword) }
            // onBack is called directly, whatever busy is.
            TextButton(onClick = onBack) { Text(strings.back) }
        }
    }
}
