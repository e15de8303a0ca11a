package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.detail.components.LessonCard
import com.belnenia.braroria.model.LessonProgressData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

@Composable
private fun AnimatedLessonCard(
    lesson: LessonProgressData,
    index: Int,
    onClick: () -> Unit,
    onStartClick: () -> Unit
) {
    // This wrapper adds only the outer spacing around each card; index is passed through unchanged
    // to LessonCard.
    LessonCard(
        lesson = lesson,
        onClick = onClick,
        onStartClick = onStartClick,
        index = index,
        modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.xs)
    )
}

@Composable
private fun LoadingState(modifier: Modifier = Modifier) {
    // Read from the composition local, so the spinner follows whichever Braroria theme encloses it.
    val themeColors = LocalBraroriaColors.current
    // The caller's modifier sets the area; without a size modifier the box wraps the 48dp spinner.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = themeColors.progressFill,
            strokeWidth = 4.dp
        )
    }
}
