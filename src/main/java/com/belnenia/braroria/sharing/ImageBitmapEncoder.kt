/*
 * Converts a Compose ImageBitmap to PNG bytes by turning it into an AWT image and having ImageIO
 * write it into an in-memory buffer.
 */
package com.belnenia.braroria.sharing

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toAwtImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object ImageBitmapEncoder {
    fun encodeToPng(imageBitmap: ImageBitmap): ByteArray {
        val bufferedImage = imageBitmap.toAwtImage()
        val outputStream = ByteArrayOutputStream()
        ImageIO.write(bufferedImage, "PNG", outputStream)
        return outputStream.toByteArray()
    }
}
