package com.belnenia.braroria.sharing

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ShareNetwork
import com.belnenia.braroria.model.DictionarySearchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.LocalBraroriaColors

/**
 * A share button that captures dictionary results as an image and shares them.
 *
 * This composable renders a share button and internally composes a shareable version
 * of the dictionary results off-screen for capture. When clicked, it:
 * 1. Captures the off-screen rendering to a bitmap using GraphicsLayer API
 * 2. Encodes the bitmap to PNG bytes
 * 3. Shares the image through the ImageShareHelper
 *
 * **Implementation Details:**
 * - Uses `rememberGraphicsLayer()` for off-screen capture
 * - Content is rendered off-screen at position (-10000, -10000) using a custom Layout
 * - Uses `drawWithContent` modifier to record the composable content into the GraphicsLayer
 *
 * @param result The dictionary search result to capture
 * @param searchLanguage The language selection for display
 * @param onShareResult Callback invoked when share completes, receives ShareResult
 * @param modifier Modifier for the button
 */
@Composable
fun DictionaryShareButton(
    result: DictionarySearchResult,
    searchLanguage: String,
    onShareResult: (ShareResult) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Without a share helper in the composition, nothing is rendered at all, not even the button.
    val imageShareHelper = LocalImageShareHelper.current ?: return
    val colors = LocalBraroriaColors.current
    val scope = rememberCoroutineScope()

    // Create GraphicsLayer for off-screen capture
    val graphicsLayer = rememberGraphicsLayer()

    var isSharing by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        // The off-screen painter composable that gets recorded into the GraphicsLayer
        Layout(content = {
            // Record the content into the GraphicsLayer
            Box(
                modifier = Modifier
                    .drawWithContent {
                        // Record the drawing content into the graphics layer
                        graphicsLayer.record {
                            // The layer is re-recorded on every draw, so a capture returns
                            // whatever the card last drew.
                            this@drawWithContent.drawContent()
                        }
                        // Draw the graphics layer onto the canvas
                        drawLayer(graphicsLayer)
                    }
            ) {
                ShareableDictionaryCard(
                    result = result,
                    searchLanguage = searchLanguage,
                )
            }
        }, measurePolicy = object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Minimums are dropped so the card keeps its own size instead of being stretched.
                // The maximums still apply. With no child, nothing is placed.
                val placeable = measurables.firstOrNull()?.measure(
                    constraints.copy(minWidth = 0, minHeight = 0)
                )
                // Position off-screen so it doesn't interfere with the actual UI
                return layout(0, 0) {
                    // A zero-sized layout takes no room in the Box. The card is still placed, so
                    // its draw block runs and refreshes the layer, but it sits far outside the
                    // visible area.
                    placeable?.place(x = -10000, y = -10000)
                }
            }
        })

        // The actual visible share button
        IconButton(
            onClick = {
                if (!isSharing) {
                    // The flag is set before launching, so a second tap before the coroutine
                    // starts is ignored.
                    isSharing = true
                    scope.launch {
                        try {
                            val imageBitmap = graphicsLayer.toImageBitmap()
                            // Capture runs in the composition scope, and the CPU-bound PNG
                            // encoding is moved off it.
                            val pngBytes = withContext(Dispatchers.Default) {
                                ImageBitmapEncoder.encodeToPng(imageBitmap)
                            }

                            // Sanitize term for filename - replace non-alphanumeric characters and limit length
                            val safeTerm = result.term.replace(Regex("[^a-zA-Z0-9]"), "_").take(30)
                            // For example, "café au lait" becomes "braroria-caf__au_lait". The name
                            // is at most 37 characters.
                            val filename = "braroria-$safeTerm"
                            val shareResult = imageShareHelper.shareImage(pngBytes, filename)
                            onShareResult(shareResult)
                        } catch (e: Exception) {
                            // Any exception from capture, encoding or sharing is reported as a
                            // failed result instead of being thrown.
                            onShareResult(ShareResult(success = false, message = "Failed to capture image: ${e.message}"))
                        } finally {
                            // The flag is reset on both success and failure, so the button is
                            // re-enabled.
                            isSharing = false
                        }
                    }
                }
            },
            modifier = Modifier.size(36.dp),
            enabled = !isSharing,
        ) {
            // The icon is dimmed to half alpha while a share is in progress.
            Icon(
                imageVector = PhosphorIcons.Regular.ShareNetwork,
                contentDescription = "Share",
                modifier = Modifier.size(20.dp),
                tint = if (isSharing) colors.secondaryText.copy(alpha = 0.5f) else colors.secondaryText,
            )
        }
    }
}
