/*
 * Draws a full-width row with vertical padding and a small progress spinner centred in it,
 * coloured from the app's theme palette.
 */
package com.belnenia.braroria.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import resources.LocalBraroriaColors

/**
 * Small spinner row shown at the end of a paged list while the next page loads.
 */
@Composable
fun LoadingMoreIndicator(modifier: Modifier = Modifier) {
    val colors = LocalBraroriaColors.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The spinner is 28 dp across with a 3 dp stroke. With 16 dp of padding above and below,
        // the whole row is about 60 dp tall (28 + 16 + 16).
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            color = colors.progressFill,
            strokeWidth = 3.dp
        )
    }
}
