/*
 * Shows a quiz picture loaded from a URL inside a square frame with 8dp rounded corners and a 1dp
 * outline, using Coil's SubcomposeAsyncImage so that separate composables fill the frame while
 * loading and after a failure. Both private state composables take the shared shape from QuizImage
 * and fill whatever bounds the image slot gives them, so their size comes from the outer square.
 * QuizImagePlaceholder is a public stand-alone box with the same square frame, translucent fill
 * and outline, which callers can show in place of QuizImage.
 */
package com.belnenia.braroria.components.media

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Image
import com.adamglin.phosphoricons.regular.ImageBroken

import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Displays a quiz image from a URL with loading and error states.
 *
 * @param imageUrl The URL of the image to load
 * @param contentDescription Description for accessibility
 * @param modifier Modifier to apply to the image container
 * @param contentScale How the image should be scaled
 * @param onError Callback invoked when image loading fails
 */
@Composable
fun QuizImage(
    imageUrl: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    onError: ((Throwable) -> Unit)? = null
) {
    // A single shape instance is passed to the clip, the border and both state slots, so their
    // corners line up.
    val shape = RoundedCornerShape(8.dp)

    // The caller's modifier is applied first and the frame modifiers after it. fillMaxWidth
    // followed by aspectRatio(1f) makes the height equal the width, so a 320dp-wide slot becomes
    // 320 by 320dp. Clipping comes before the border, so the loaded image's corners are cut to the
    // same radius the outline traces.
    SubcomposeAsyncImage(
        model = imageUrl,
        contentDescription = contentDescription,
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f) // Keep a square aspect ratio
            .clip(shape)
            .border(1.dp, MaterialTheme.colorScheme.outline, shape),
        loading = {
            QuizImageLoading(shape = shape)
        },
        error = { state ->
            // Report error to callback
            onError?.invoke(state.result.throwable)
            QuizImageError(shape = shape, imageUrl = imageUrl)
        },
        contentScale = contentScale
    )
}

/**
 * Loading state for QuizImage
 */
@Composable
private fun QuizImageLoading(
    shape: RoundedCornerShape
) {
    // The palette is read from a composition local, so the colours follow whichever theme provider
    // wraps this call.
    val themeColors = LocalBraroriaColors.current
    // fillMaxSize takes the square bounds of the image slot. The background is drawn with the
    // frame's shape, so the 30% alpha fill stays inside the rounded corners.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.secondaryBackground.copy(alpha = 0.3f), shape),
        contentAlignment = Alignment.Center
    ) {
        // The spinner has a fixed 32dp size whatever the frame size. Its fill and track colours
        // come from the theme rather than MaterialTheme.
        CircularProgressIndicator(
            modifier = Modifier.size(32.dp),
            color = themeColors.progressFill,
            strokeWidth = 3.dp,
            trackColor = themeColors.progressTrack
        )
    }
}

/**
 * Error state for QuizImage
 */
@Composable
private fun QuizImageError(
    shape: RoundedCornerShape,
    imageUrl: String
) {
    // The error state uses the same palette lookup as the loading state.
    val themeColors = LocalBraroriaColors.current
    // This box has the same full-size, translucent, shaped background as the loading state, so
    // switching from loading to error keeps the frame looking the same.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.secondaryBackground.copy(alpha = 0.3f), shape),
        contentAlignment = Alignment.Center
    ) {
        // The padding keeps the icon and text away from the rounded edges. Top arrangement stacks
        // them, and the outer box centres the whole stack.
        Column(
            modifier = Modifier.padding(BraroriaSpacing.cardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = PhosphorIcons.Regular.ImageBroken,
                contentDescription = "Image failed to load",
                modifier = Modifier.size(48.dp),
                tint = themeColors.secondaryText
            )
            Spacer(modifier = Modifier.height(BraroriaSpacing.s))
            Text(
                text = "Image unavailable",
                style = MaterialTheme.typography.bodySmall,
                color = themeColors.secondaryText,
                textAlign = TextAlign.Center
            )
            // The failed URL is shown on one line and cut with an ellipsis, so a long address
            // cannot grow the column past the frame.
            Text(
                text = imageUrl,
                style = MaterialTheme.typography.labelSmall,
                color = themeColors.tertiaryText,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = BraroriaSpacing.xs)
            )
        }
    }
}

/**
 * Empty/placeholder state for QuizImage
 */
@Composable
fun QuizImagePlaceholder(
    modifier: Modifier = Modifier,
    message: String = "No image available"
) {
    val themeColors = LocalBraroriaColors.current
    val shape = RoundedCornerShape(8.dp)
    // This box uses the same fillMaxWidth and aspectRatio(1f) sizing and the same 1dp outline as
    // QuizImage, so swapping one for the other keeps the same footprint.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .background(themeColors.secondaryBackground.copy(alpha = 0.3f), shape)
            .border(1.dp, MaterialTheme.colorScheme.outline, shape),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(BraroriaSpacing.cardPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = PhosphorIcons.Regular.Image,
                contentDescription = "Image placeholder",
                modifier = Modifier.size(48.dp),
                tint = themeColors.secondaryText
            )
            Spacer(modifier = Modifier.height(BraroriaSpacing.s))
            // The caller's message replaces the default text, and it is centred under the icon.
            Text(
                text = message,
                style = MaterialTheme.typography.bodySmall,
                color = themeColors.secondaryText,
                textAlign = TextAlign.Center
            )
        }
    }
}
