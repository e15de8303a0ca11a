/*
 * Lets the user pick a picture from disk through an AWT file dialog. pickImage shows the dialog,
 * maps the chosen extension to a MIME type with mimeTypeOf, and returns the file's bytes in an
 * ImagePickerResult. Every failure path returns success = false with no data.
 */
package com.belnenia.braroria.components

import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Outcome of [ImagePicker.pickImage]: [success] with the file's bytes and MIME type, or not
 * (cancelled or unreadable).
 */
data class ImagePickerResult(
    val success: Boolean,
    val imageData: ByteArray? = null,
    val mimeType: String? = null
)

/**
 * Lets the user choose an image file from disk (desktop file dialog).
 */
class ImagePicker(private val title: String = "Choose a picture") {

    /**
     * Runs on the IO dispatcher because the load dialog blocks until the user closes it and the
     * file is read right after.
     */
    suspend fun pickImage(): ImagePickerResult = withContext(Dispatchers.IO) {
        val dialog = FileDialog(null as Frame?, title, FileDialog.LOAD)
        // Lists only names with a known image extension.
        dialog.setFilenameFilter { _, name -> mimeTypeOf(name) != null }
        dialog.isVisible = true
        val directory = dialog.directory
        val fileName = dialog.file
        // Cancelling leaves the directory or file unset, which counts as a failure.
        if (directory == null || fileName == null) return@withContext ImagePickerResult(success = false)
        // The chosen name is checked again, so a name without a known image extension is refused
        // even if the dialog offered it.
        val mimeType = mimeTypeOf(fileName) ?: return@withContext ImagePickerResult(success = false)
        try {
            ImagePickerResult(success = true, imageData = File(directory, fileName).readBytes(), mimeType = mimeType)
        } catch (e: Exception) {
            ImagePickerResult(success = false)
        }
    }

    /**
     * Uses the text after the last dot, lowercased: "Photo.JPG" gives "image/jpeg", while a name
     * without a dot gives "" and then null.
     */
    private fun mimeTypeOf(fileName: String): String? = when (fileName.substringAfterLast('.', "").lowercase()) {
        "jpg", "jpeg" -> "image/jpeg"
        "png" -> "image/png"
        "gif" -> "image/gif"
        "webp" -> "image/webp"
        else -> null
    }
}
