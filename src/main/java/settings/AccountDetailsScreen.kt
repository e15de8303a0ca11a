/*
 * Draws the account page from local state plus StateFlows exposed by AccountViewModel, each
 * collected so the page redraws when a save, upload, reset or delete changes it. Name edits and
 * picture uploads return an updated profile through onUserUpdated, which refreshes the page's own
 * copy and reports it to the authentication view model. Reset, logout and delete never run
 * straight from their buttons: the buttons only set a pending confirm key, and the dialog at the
 * bottom runs the action once the user confirms.
 */
package settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.belnenia.braroria.authentication.AuthenticationViewModel
import com.belnenia.braroria.components.ImagePicker
import com.belnenia.braroria.components.UserAvatar
import com.belnenia.braroria.settings.AccountViewModel
import kotlinx.coroutines.launch
import resources.BraroriaColors
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import unnamed.UserProfile

/**
 * The account page: picture, display name (edit), email, change password, reset progress, log out
 * and delete the account. Profile changes go through [AccountViewModel]; the updated profile is
 * handed to [authViewModel] so the signed-in profile follows. Delete first deletes the account on
 * the server, then calls [onDeleteAccount].
 */
@Composable
fun AccountDetailsScreen(
    user: UserProfile?,
    authViewModel: AuthenticationViewModel,
    onNavigateToChangePassword: () -> Unit,
    onLogout: () -> Unit,
    onDeleteAccount: () -> Unit,
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // viewModel with an initializer creates AccountViewModel once per ViewModelStoreOwner and
    // returns that same instance on recomposition, so the edit and busy flags survive redraws.
    val accountViewModel: AccountViewModel = viewModel { AccountViewModel() }
    // The picture upload runs in this scope, which is tied to this composable and is cancelled
    // when it leaves composition.
    val scope = rememberCoroutineScope()
    // Each flow is read through collectAsState, so the page recomposes whenever the view model
    // changes a flag or message.
    val isEditing by accountViewModel.isEditing.collectAsState()
    val editedName by accountViewModel.editedName.collectAsState()
    val isSaving by accountViewModel.isSaving.collectAsState()
    val isUploading by accountViewModel.isUploadingPicture.collectAsState()
    val isDeleting by accountViewModel.isDeleting.collectAsState()
    val isResetting by accountViewModel.isResettingProgress.collectAsState()
    val error by accountViewModel.error.collectAsState()
    val successMessage by accountViewModel.successMessage.collectAsState()
    // The profile shown here follows saves and uploads made on this page.
    var shownUser by remember(user) { mutableStateOf(user) }
    // Key of the action awaiting confirmation, "reset", "logout" or "delete"; null means no dialog
    // is open.
    var confirm by remember { mutableStateOf<String?>(null) }
    // Passed to saveProfile and uploadAccountPicture. Setting shownUser updates this page at once,
    // and onAuthenticated keeps the app-wide signed-in profile in step with it.
    val onUserUpdated: (UserProfile) -> Unit = { updated ->
        shownUser = updated
        authViewModel.onAuthenticated(updated)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.primaryBackground)
            .verticalScroll(rememberScrollState())
            .padding(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Copied to a val because a delegated var can't be smart-cast; the val stays non-null
        // inside every lambda below.
        val current = shownUser
        if (current == null) {
            CircularProgressIndicator()
            // With no profile yet only the spinner shows; return@Column skips the rest of the
            // outer column, the dialog included.
            return@Column
        }
        // Capped at 600 dp so the form doesn't stretch on wide screens; the outer column centres
        // it.
        Column(
            modifier = Modifier.widthIn(max = 600.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            Text(strings.accountDetails, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = colors.primaryText)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
                // No emoji is passed, so only the picture URL and the display name are given to
                // the avatar.
                UserAvatar(
                    profilePictureUrl = current.profilePictureUrl,
                    avatarEmoji = null,
                    displayName = current.displayName,
                    size = 72.dp
                )
                // Each click builds a new ImagePicker and runs the upload in scope; the button
                // stays disabled while isUploadingPicture is true.
                OutlinedButton(
                    onClick = { scope.launch { uploadAccountPicture(ImagePicker(), accountViewModel, current, onUserUpdated) } },
                    enabled = !isUploading
                ) { Text(if (isUploading) "Uploading…" else "Change picture") }
            }

            Text(strings.name, style = MaterialTheme.typography.labelLarge, color = colors.secondaryText)
            // In edit mode the name text is swapped for a field bound to editedName, which
            // updateEditedName changes on every keystroke.
            if (isEditing) {
                OutlinedTextField(
                    value = editedName,
                    onValueChange = accountViewModel::updateEditedName,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
                    // Save passes the shown profile and onUserUpdated, and is disabled while
                    // isSaving is true.
                    Button(onClick = { accountViewModel.saveProfile(current, onUserUpdated) }, enabled = !isSaving) { Text(strings.save) }
                    TextButton(onClick = accountViewModel::cancelEditMode) { Text(strings.cancel) }
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(current.displayName, style = MaterialTheme.typography.titleMedium, color = colors.primaryText, modifier = Modifier.weight(1f))
                    // The current display name is handed to enterEditMode when editing starts.
                    TextButton(onClick = { accountViewModel.enterEditMode(current.displayName) }) { Text("Edit") }
                }
            }
            Text(strings.email, style = MaterialTheme.typography.labelLarge, color = colors.secondaryText)
            Text(current.email, style = MaterialTheme.typography.titleMedium, color = colors.primaryText)

            // Each message appears only while its flow holds a non-null value, so both can show at
            // once.
            error?.let { Text(it.userMessage, color = BraroriaColors.error, style = MaterialTheme.typography.bodyMedium) }
            successMessage?.let { Text(it, color = colors.success, style = MaterialTheme.typography.bodyMedium) }

            Spacer(Modifier.height(BraroriaSpacing.m))
            OutlinedButton(onClick = onNavigateToChangePassword, modifier = Modifier.fillMaxWidth()) { Text(strings.changePassword) }
            // Reset and delete are disabled while their operation is running; logout has no such
            // flag.
            OutlinedButton(onClick = { confirm = "reset" }, enabled = !isResetting, modifier = Modifier.fillMaxWidth()) { Text(strings.resetProgress) }
            OutlinedButton(onClick = { confirm = "logout" }, modifier = Modifier.fillMaxWidth()) { Text(strings.logout) }
            Button(onClick = { confirm = "delete" }, enabled = !isDeleting, modifier = Modifier.fillMaxWidth()) { Text(strings.deleteAccount) }
        }

        // Read into a val so that the when branches and the confirm lambda all use one fixed key,
        // even after confirm is set back to null.
        val pending = confirm
        if (pending != null) {
            // Any key other than "reset" or "logout" takes the delete texts.
            val (title, message) = when (pending) {
                "reset" -> strings.confirmResetProgress to strings.confirmResetProgressMessage
                "logout" -> strings.confirmLogout to strings.confirmLogoutMessage
                else -> strings.confirmDeleteAccount to strings.confirmDeleteAccountMessage
            }
            // Dismiss and Cancel only clear confirm. On OK, confirm is cleared first so the dialog
            // closes, and then the action runs: reset passes an empty callback, logout calls
            // onLogout, and delete passes onDeleteAccount to deleteAccount.
            AlertDialog(
                onDismissRequest = { confirm = null },
                title = { Text(title) },
                text = { Text(message) },
                confirmButton = {
                    TextButton(onClick = {
                        confirm = null
                        when (pending) {
                            "reset" -> accountViewModel.resetProgress(current.id) {}
                            "logout" -> onLogout()
                            else -> accountViewModel.deleteAccount(current.id, onDeleteAccount)
                        }
                    }) { Text(strings.ok) }
                },
                dismissButton = { TextButton(onClick = { confirm = null }) { Text(strings.cancel) } }
            )
        }
    }
}
