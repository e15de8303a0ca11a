package com.belnenia.braroria.credits

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Medal
import resources.BraroriaColorScheme

/**
 * Fills whatever size the image slot is given and centres a fixed 24dp spinner, so the slot keeps
 * its size while the logo loads.
 */
@Composable
private fun SubcomposeAsyncImageScope.creditItemRowLoading(
    themeColors: BraroriaColorScheme,
    state: AsyncImagePainter.State.Loading
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.secondaryBackground),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = themeColors.accent
        )
    }
}

@Composable
private fun SubcomposeAsyncImageScope.creditItemRowError(
    themeColors: BraroriaColorScheme,
    state: AsyncImagePainter.State.Error
) {
    // Same fill and background as the loading box, so going from loading to error changes only the
    // centred content.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.secondaryBackground),
        contentAlignment = Alignment.Center
    ) {
        // Stands in for the logo; the description lets screen readers report it as unavailable.
        Icon(
            imageVector = PhosphorIcons.Regular.Medal,
            contentDescription = "Logo unavailable",
            modifier = Modifier.size(32.dp),
            tint = themeColors.tertiaryText
        )
    }
}
