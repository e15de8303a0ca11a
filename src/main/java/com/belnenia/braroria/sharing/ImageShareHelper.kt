/*
 * Turns encoded image bytes back into an image and puts it on the system clipboard, which is the
 * desktop form of sharing. Every outcome is returned as a ShareResult instead of being thrown. The
 * decoded image is wrapped in ImageTransferable so that the clipboard offers it as an image.
 */
package com.belnenia.braroria.sharing

import co.touchlab.kermit.Logger
import java.awt.Toolkit
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

class ImageShareHelper {
    suspend fun shareImage(
        imageBytes: ByteArray,
        filename: String
    ): ShareResult {
        Logger.d("ImageShareHelper") { "=== DESKTOP: shareImage() called ===" }
        Logger.d("ImageShareHelper") { "  - image size: ${imageBytes.size} bytes" }
        
        return try {
            val inputStream = ByteArrayInputStream(imageBytes)
            // ImageIO.read returns null rather than throwing when no installed reader recognizes
            // the bytes, so that case needs the separate check below.
            val bufferedImage = ImageIO.read(inputStream)
            
            if (bufferedImage == null) {
                Logger.e("ImageShareHelper") { "  - ERROR: Failed to decode image" }
                return ShareResult(
                    success = false,
                    message = "Failed to decode image"
                )
            }
            
            Logger.d("ImageShareHelper") { "  - image dimensions: ${bufferedImage.width}x${bufferedImage.height}" }
            
            // Desktop "sharing" places the image on the system clipboard
            val transferable = ImageTransferable(bufferedImage)
            // Getting the system clipboard can throw in a headless environment; the catch turns
            // that into a failed result.
            val clipboard = Toolkit.getDefaultToolkit().systemClipboard
            // A null owner means no callback is made when another application later replaces the
            // clipboard contents.
            clipboard.setContents(transferable, null)
            
            Logger.d("ImageShareHelper") { "=== DESKTOP: Image copied to clipboard successfully ===" }
            
            ShareResult(
                success = true,
                message = "Image copied to clipboard"
            )
        } catch (e: Exception) {
            Logger.e("ImageShareHelper", e) { "=== DESKTOP: Failed to copy image to clipboard ===" }
            ShareResult(
                success = false,
                message = "Failed to copy image to clipboard: ${e.message}"
            )
        }
    }
}
