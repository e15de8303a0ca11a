/*
 * Copies text to the system clipboard as the desktop form of sharing and reports the outcome as a
 * ShareResult. Any exception is caught and its message is put into the result instead of being
 * passed on. The title is only logged.
 */
package com.belnenia.braroria.sharing

import co.touchlab.kermit.Logger
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.StringSelection

class ShareHelper {
    suspend fun shareText(
        text: String,
        title: String?
    ): ShareResult {
        Logger.d("ShareHelper") { "=== DESKTOP: shareText() called ===" }
        Logger.d("ShareHelper") { "  - text length: ${text.length}" }
        Logger.d("ShareHelper") { "  - title: $title" }
        
        return try {
            // This call can throw in a headless environment, and the catch below handles that.
            val clipboard: Clipboard = Toolkit.getDefaultToolkit().systemClipboard
            // StringSelection offers the text as a plain string so other applications can paste
            // it.
            val stringSelection = StringSelection(text)
            Logger.d("ShareHelper") { "=== DESKTOP: Copying to clipboard ===" }
            clipboard.setContents(stringSelection, null)
            Logger.d("ShareHelper") { "=== DESKTOP: Copied to clipboard successfully ===" }
            ShareResult(
                success = true,
                message = "Copied to clipboard"
            )
        } catch (e: Exception) {
            Logger.e("ShareHelper", e) { "=== DESKTOP: Failed to copy to clipboard ===" }
            ShareResult(
                success = false,
                message = "Failed to copy to clipboard: ${e.message}"
            )
        }
    }
}
