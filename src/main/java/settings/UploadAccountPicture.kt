/*
 * Lets the user pick an image, uploads it as the account picture, and hands back a copy of the
 * profile carrying the new URL.
 */
package settings

import com.belnenia.braroria.components.ImagePicker
import com.belnenia.braroria.settings.AccountViewModel
import unnamed.UserProfile

suspend fun uploadAccountPicture(
    imagePicker: ImagePicker,
    accountViewModel: AccountViewModel,
    user: unnamed.UserProfile,
    onUserUpdated: (unnamed.UserProfile) -> Unit
) {
    val result = imagePicker.pickImage()
    val imageData = result.imageData
    if (result.success && imageData != null) {
        // Falls back to JPEG when the picker reports no MIME type.
        val mimeType = result.mimeType ?: "image/jpeg"
        accountViewModel.uploadProfilePicture(
            user.id,
            imageData,
            mimeType
        ) { newUrl ->
            onUserUpdated(user.copy(profilePictureUrl = newUrl))
        }
    }
}
