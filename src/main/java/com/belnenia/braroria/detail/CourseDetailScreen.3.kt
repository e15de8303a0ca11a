package com.belnenia.braroria.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import resources.LocalBraroriaColors

/**
 * The bottom 80 dp fades from transparent into the screen background, so the banner blends into
 * the page below it.
 */
@Composable
private fun BannerSection(
    bannerUrl: String?,
    accentColor: Color,
    courseName: String,
) {
    val colors = LocalBraroriaColors.current
    // The Box is sized here, so the image and the fallback fill exactly this height.
    val bannerHeight = 200.dp

    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(bannerHeight),
    ) {
        // A null URL skips the image request entirely and shows the fallback directly.
        if (bannerUrl != null) {
            // Loading and error both draw the same fallback, so the 200 dp area never shows empty
            // while the image loads or after it fails.
            SubcomposeAsyncImage(
                model = bannerUrl,
                contentDescription = "Banner for $courseName",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                loading = {
                    BannerFallback(accentColor)
                },
                error = {
                    BannerFallback(accentColor)
                },
            )
        } else {
            BannerFallback(accentColor)
        }

        // Gradient overlay at bottom
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, colors.primaryBackground),
                        ),
                    ),
        )
    }
}

@Composable
private fun BannerFallback(accentColor: Color) {
    val colors = LocalBraroriaColors.current

    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors =
                            listOf(
                                accentColor.copy(alpha = 0.4f),
                                accentColor.copy(alpha = 0.7f),
                            ),
                    ),
                ),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is decorative and has no description; the image above carries the course name
        // for screen readers.
        Icon(
            imageVector = PhosphorIcons.Regular.Book,
            contentDescription = null,
            modifier = Modifier.size(64.dp),
            tint = colors.primaryText.copy(alpha = 0.4f),
        )
    }
}
