package com.belnenia.braroria.onboarding

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.togetherWith
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belnenia.patron.Yeth
import resources.LocalBraroriaColors

@Composable
private fun PreferenceCard(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val backgroundColor = if (isSelected) {
        themeColors.pillGradientSelectedStart
    } else {
        themeColors.cardBackground
    }
    val borderColor = if (isSelected) {
        themeColors.progressFill
    } else {
        Color.Transparent
    }
    val shape = RoundedCornerShape(12.dp)
    // An unselected card keeps a BorderStroke that is zero wide and transparent, so the border
    // always exists but only shows when selected.
    val borderWidth = if (isSelected) 2.dp else 0.dp

    Card(
        onClick = onClick,
        modifier = modifier.aspectRatio(1.5f),
        shape = shape,
        colors =
            CardDefaults.cardColors(
                containerColor = backgroundColor,
            ),
        border = BorderStroke(borderWidth, borderColor),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                color = if (isSelected) themeColors.pillTextSelected else themeColors.pillTextUnselected,
            )
            // With Center arrangement, adding the 12dp check icon lifts the label by about 6dp
            // when a card becomes selected.
            if (isSelected) {
                // A null contentDescription means accessibility services skip the icon, and the
                // label text is all they read.
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.height(12.dp),
                    tint = themeColors.pillTextSelected,
                )
            }
        }
    }
}

// Slides in from the right when moving to a later step, from the left when going back.
private fun onboardingWizardTransition(
    animatedContent: AnimatedContentTransitionScope<Int>,
): ContentTransform = if (animatedContent.targetState > animatedContent.initialState) {
    // Offsets are given the full content width, so each page starts or ends one whole width off
    // screen. Only a strictly greater step index counts as forward; an equal index takes the
    // backward branch.
    slideInHorizontally { it } + fadeIn() togetherWith slideOutHorizontally { -it } + fadeOut()
} else {
    slideInHorizontally { -it } + fadeIn() togetherWith slideOutHorizontally { it } + fadeOut()
}

private fun updateMotivation(viewModel: OnboardingViewModel, motivation: String) {
    viewModel.setMotivation(motivation)
}

private fun updateDailyGoal(viewModel: OnboardingViewModel, dailyGoal: Int) {
    viewModel.setDailyGoal(dailyGoal)
}

private fun onCourseSelected(viewModel: OnboardingViewModel, course: String) {
    viewModel.selectCourse(course)
}

private fun onLanguageSelected(viewModel: OnboardingViewModel, language: Yeth) {
    viewModel.setLanguage(language)
}

private fun onThemeSelected(viewModel: OnboardingViewModel, theme: String) {
    viewModel.setTheme(theme)
}
