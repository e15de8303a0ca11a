package com.belnenia.braroria.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Stateless step: the caller owns the chosen motivation and passes it back in, so this screen
 * keeps no selection of its own across recompositions.
 */
@Composable
private fun MotivationScreen(
    selectedMotivation: String?,
    onMotivationSelected: (String) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit
) {
    val themeColors = LocalBraroriaColors.current
    // The label itself is the value reported to onMotivationSelected, so renaming a label changes
    // what gets stored.
    val motivations = listOf("Heritage connection", "Travel", "Curiosity", "School")

    // Scrolling keeps the title, cards and buttons reachable when they are taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = "What motivates you to learn Cornish?",
            color = themeColors.primaryText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        // Cards are matched by string equality, so a selectedMotivation outside this list
        // highlights no card but still enables Next.
        motivations.forEach { motivation ->
            MotivationCard(
                motivation = motivation,
                isSelected = motivation == selectedMotivation,
                onClick = { onMotivationSelected(motivation) }
            )
            // Added after every card, including the last, so the gap before the buttons is m plus
            // l.
            Spacer(modifier = Modifier.height(BraroriaSpacing.m))
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            // Both buttons take weight 1f, so they split the row width evenly after the m gap.
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = themeColors.primaryText
                )
            ) {
                Text("Back")
            }
            // Next stays disabled until a motivation has been picked
            Button(
                onClick = onNext,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                enabled = selectedMotivation != null,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = themeColors.actionButtonBackground,
                    contentColor = themeColors.actionButtonContent
                )
            ) {
                Text("Next")
            }
        }
    }
}

@Composable
private fun MotivationCard(motivation: String, isSelected: Boolean, onClick: () -> Unit) {
    val themeColors = LocalBraroriaColors.current
    // The card is 56.dp tall, the same height as the Back and Next buttons.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) themeColors.highlight else themeColors.cardBackground
        )
    ) {
        Text(
            text = motivation,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.s),
            color = themeColors.primaryText,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
