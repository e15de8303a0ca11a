package com.belnenia.braroria.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.belnenia.braroria.browse.components.CourseCard
import com.belnenia.braroria.model.CourseBrowseItem
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Selection only adds overlays. Clicks are handled by the card through onClick.
 */
@Composable
private fun SelectableCourseCard(
    course: CourseBrowseItem,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val themeColors = LocalBraroriaColors.current
    // The width comes from the parent and aspectRatio(1f) sets the height equal to it, so the card
    // and both overlays share one square.
    Box(
        modifier = Modifier.fillMaxWidth().aspectRatio(1f),
    ) {
        CourseCard(course = course, onClick = onClick)
        if (isSelected) {
            // Box stacks children in declaration order, so this border is declared after the card
            // to draw over it rather than under it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(3.dp, themeColors.progressFill, RoundedCornerShape(24.dp)),
            )
            // A 28dp circle around a 16dp icon leaves 6dp of fill on each side.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(BraroriaSpacing.S)
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(themeColors.progressFill),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = PhosphorIcons.Regular.Check,
                    contentDescription = "Selected",
                    modifier = Modifier.size(16.dp),
                    tint = Color.White,
                )
            }
        }
    }
}
