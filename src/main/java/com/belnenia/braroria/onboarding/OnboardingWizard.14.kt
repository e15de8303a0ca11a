package com.belnenia.braroria.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Goal chip showing a number of minutes over a fixed unit label.
 */
@Composable
private fun DailyGoalChip(
    minutes: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    Card(
        onClick = onClick,
        modifier = modifier
    ) {
        // Content fills the card and is centered, so chips of equal size line up whatever the
        // width of the number.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.l),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The count is printed bare and the line below supplies the unit; any Int, including
            // zero or a negative value, is shown as is.
            Text(
                text = "$minutes",
                style = MaterialTheme.typography.displayMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.primaryText
            )
            Text(
                text = "minutes",
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText
            )
        }
    }
}

// Submit button of the preferences screen; shows a spinner while loading.
@Composable
private fun PreferencesScreenButton(
    isLoading: Boolean,
    themeColors: BraroriaColorScheme,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = modifier
    ) {
        if (isLoading) {
            // While loading, the spinner takes the place of the label, and it uses the button's
            // content color so it reads like the text it replaces.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = themeColors.actionButtonContent,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "Start Learning",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun PreferenceCard(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    Card(
        onClick = onClick,
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.l),
            contentAlignment = Alignment.Center
        ) {
            // Selection is shown only through font weight; the card's colors stay the same either
            // way.
            Text(
                text = label,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                color = themeColors.primaryText,
                textAlign = TextAlign.Center
            )
        }
    }
}
