package com.belnenia.braroria.games

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import resources.BraroriaColorScheme

@Composable
private fun SentenceCard(sentence: String, correctAnswer: String, currentAnswer: String, isAnswerSubmitted: Boolean, isCorrect: Boolean, themeColors: BraroriaColorScheme) {
        Card(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth().wrapContentHeight(),
            elevation = androidx.compose.material3.CardDefaults.cardElevation(defaultElevation = 16.dp),
            colors = CardDefaults.cardColors(containerColor = themeColors.quaternaryBackground),
            border = androidx.compose.foundation.BorderStroke(1.dp, themeColors.tertiaryBackground)
        ) {
            Column(
                modifier = androidx.compose.ui.Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                Text(
                    "Complete the sentence:",
                    modifier = androidx.compose.ui.Modifier.padding(bottom = 12.dp),
                    color = themeColors.secondaryText,
                    style = MaterialTheme.typography.labelMedium
                )

                // One underscore per letter of the answer, separated by spaces
                val letterCountBlank = (1..correctAnswer.length).joinToString(" ") { "_" }

                // Every "___" in the sentence is replaced, and a sentence without one shows
                // unchanged. Before submission, an answer of "cat" shows as "_ _ _", which is five
                // characters and does not give the length away as three plain underscores would.
                // An empty answer makes the blank disappear.
                val displayText = if (isAnswerSubmitted) {
                    // When answer is shown, replace blanks with the actual answer
                    sentence.replace("___", correctAnswer)
                } else {
                    sentence.replace("___", letterCountBlank)
                }

                Text(
                    displayText,
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    color = themeColors.primaryText,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall
                )
            }
        }

}

@Composable
private fun MultipleChoiceOptions(options: List<String>, selectedOption: String, isAnswerSubmitted: Boolean, isCorrect: Boolean, correctAnswer: String, onOptionSelected: (String) -> Unit, themeColors: BraroriaColorScheme) {
        Card(
            modifier = androidx.compose.ui.Modifier.fillMaxWidth().wrapContentHeight(),
            elevation = androidx.compose.material3.CardDefaults.cardElevation(defaultElevation = 16.dp),
            colors = CardDefaults.cardColors(containerColor = themeColors.quaternaryBackground),
            border = androidx.compose.foundation.BorderStroke(1.dp, themeColors.tertiaryBackground)
        ) {
            Column(
                modifier = androidx.compose.ui.Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Options are matched by string equality, so duplicate options are all highlighted
                // together and all marked correct together.
                options.forEach { option ->
                    val isSelected = selectedOption == option
                    val isSubmitted = isAnswerSubmitted
                    val isOptionCorrect = isSubmitted && option == correctAnswer
                    // Whether the selected option is wrong comes from the caller's isCorrect, not
                    // from comparing this option with correctAnswer.
                    val isOptionWrong = isSubmitted && isSelected && !isCorrect

                    // Cards stop taking taps once the answer is submitted, so the selection is
                    // frozen while results are shown.
                    Card(
                        onClick = { onOptionSelected(option) },
                        modifier = androidx.compose.ui.Modifier.fillMaxWidth().wrapContentHeight(),
                        enabled = !isSubmitted,
                        colors = CardDefaults.cardColors(
                            containerColor = when {
                                // Order matters: after submission the correct option is green even
                                // when it was the one selected, and only a wrong selection turns
                                // red.
                                isOptionCorrect -> themeColors.success
                                isOptionWrong -> themeColors.danger
                                // Before submission the selected option gets a 20% brand tint plus
                                // the brand border below. After submission the border is removed
                                // and only the result colours remain.
                                isSelected -> themeColors.brand.copy(alpha = 0.2f)
                                else -> themeColors.tertiaryBackground
                            },
                            contentColor = when {
                                isOptionCorrect -> Color.White
                                isOptionWrong -> androidx.compose.ui.graphics.Color.White
                                isSelected -> themeColors.brand
                                else -> themeColors.primaryText
                            }
                        ),
                        shape = RoundedCornerShape(12.dp),
                        border = if (isSelected && !isSubmitted)
                            BorderStroke(2.dp, themeColors.brand)
                        else null
                    ) {
                        Text(
                            text = option,
                            modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(16.dp),
                            color = themeColors.primaryText,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }

}
