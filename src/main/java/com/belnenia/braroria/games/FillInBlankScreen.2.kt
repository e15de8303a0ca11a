package com.belnenia.braroria.games

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import resources.BraroriaColorScheme

/* ================= SENTENCE CARD ================= */

@Composable
private fun SentenceCard(
    sentence: String,
    correctAnswer: String,
    currentAnswer: String,
    isAnswerSubmitted: Boolean,
    isCorrect: Boolean,
    themeColors: BraroriaColorScheme
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Only the literal "___" is replaced, and every occurrence of it is. After submission
            // the blank shows correctAnswer, not the player's answer. Before submission the text
            // is unchanged.
            Text(
                text = sentence.replace("___", if (isAnswerSubmitted) correctAnswer else "___"),
                style = MaterialTheme.typography.bodyLarge,
                color = themeColors.primaryText,
                textAlign = TextAlign.Center,
                lineHeight = 28.sp
            )
        }
    }
}

/* ================= MULTIPLE-CHOICE ================= */

@Composable
private fun MultipleChoiceOptions(
    options: List<String>,
    selectedOption: String,
    isAnswerSubmitted: Boolean,
    isCorrect: Boolean,
    correctAnswer: String,
    onOptionSelected: (String) -> Unit,
    themeColors: BraroriaColorScheme
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // An empty list shows no cards.
        options.forEach { option ->
            val isSelected = option == selectedOption
            val isThisCorrect = option == correctAnswer

            // Branch order matters because the first match wins. After submission, a selected
            // option is coloured by the caller's isCorrect flag, not by comparing it with
            // correctAnswer. An unselected correct option still turns green, so a wrong pick shows
            // both red and green.
            val backgroundColor = when {
                isAnswerSubmitted && isSelected && isCorrect -> themeColors.success.copy(alpha = 0.2f)
                isAnswerSubmitted && isSelected && !isCorrect -> themeColors.error.copy(alpha = 0.2f)
                isAnswerSubmitted && isThisCorrect -> themeColors.success.copy(alpha = 0.2f)
                isSelected -> themeColors.accent.copy(alpha = 0.2f)
                else -> themeColors.cardBackground
            }

            val borderColor = when {
                isAnswerSubmitted && isSelected && isCorrect -> themeColors.success
                isAnswerSubmitted && isSelected && !isCorrect -> themeColors.error
                isAnswerSubmitted && isThisCorrect -> themeColors.success
                isSelected -> themeColors.accent
                else -> themeColors.secondaryText.copy(alpha = 0.3f)
            }

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, borderColor, RoundedCornerShape(12.dp))
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(enabled = !isAnswerSubmitted) { onOptionSelected(option) },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = backgroundColor)
            ) {
                Text(
                    text = option,
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.primaryText,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}
