package com.belnenia.braroria.detail

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.layer.GraphicsLayer
import com.belnenia.braroria.model.ItemDetailData
import com.belnenia.braroria.sharing.ImageBitmapEncoder
import com.belnenia.braroria.sharing.ImageShareHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun shareVocab(
    graphicsLayer: GraphicsLayer,
    item: ItemDetailData,
    imageShareHelper: ImageShareHelper,
    isSharing: MutableState<Boolean>
) {
    try {
        val imageBitmap = graphicsLayer.toImageBitmap()
        // PNG encoding runs off the calling thread.
        val pngBytes = withContext(Dispatchers.Default) {
            ImageBitmapEncoder.encodeToPng(imageBitmap)
        }
        // "Dydh da!" becomes "Dydh_da_"; non-ASCII letters are replaced too, and the result is
        // capped at 30 characters.
        val safeTerm = item.cornishText.replace(Regex("[^a-zA-Z0-9]"), "_").take(30)
        imageShareHelper.shareImage(pngBytes, "braroria-$safeTerm")
    } catch (e: Exception) {
        println("Share failed: ${e.message}")
    } finally {
        // Runs on success and failure alike.
        isSharing.value = false
    }
}
