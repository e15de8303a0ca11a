package com.belnenia.braroria.grammar

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.belnenia.braroria.model.GrammarExampleData
import com.belnenia.braroria.model.GrammarRuleData
import kotlinx.coroutines.delay
import resources.BraroriaDimensions
import resources.BraroriaSpacing
import resources.LocalBraroriaColorScheme

@Composable
/**
 * A dedicated area to explain the grammar rule in simple terms, in English and optionally Cornish.
 */
private fun ExplanationSection(rule: GrammarRuleData) {
	val themeColors = LocalBraroriaColorScheme.current
	Card {
		Column(
			modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m),
			verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
		) {
			// English explanation is primary
			Text(
				text = rule.explanationEn,
				style = MaterialTheme.typography.bodyLarge,
				color = themeColors.primaryText
			)
			// Cornish explanation is optional and secondary
			rule.explanationKw?.let { cornishText ->
				if (cornishText.isNotBlank()) {
					// The divider and Cornish text appear only when explanationKw is non-null and
					// not blank.
					HorizontalDivider(color = themeColors.progressTrack)
					Text(
						text = cornishText,
						style = MaterialTheme.typography.bodyLarge,
						fontStyle = FontStyle.Italic,
						color = themeColors.accent
					)
				}
			}
		}
	}
}

@Composable
/**
 * A card designed to display a single example of the grammar rule in context.
 */
private fun ExampleCard(example: GrammarExampleData, modifier: Modifier = Modifier) {
	val themeColors = LocalBraroriaColorScheme.current
	Card(
		modifier = modifier.fillMaxWidth(),
		shape = RoundedCornerShape(BraroriaDimensions.cardCornerRadius),
		colors = CardDefaults.cardColors(
			containerColor = themeColors.primaryCardBackground
		),
		elevation = CardDefaults.cardElevation(defaultElevation = BraroriaDimensions.cardElevation)
	) {
		Column(
			modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m),
			verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
		) {
			Text(
				text = example.cornishText,
				style = MaterialTheme.typography.bodyLarge,
				fontWeight = FontWeight.SemiBold,
				color = themeColors.primaryText
			)
			Text(
				text = example.englishText,
				style = MaterialTheme.typography.bodyMedium,
				color = themeColors.secondaryText
			)
		}
	}
}

@Composable
/**
 * A wrapper for ExampleCard that adds a fade-in and slide-up animation.
 */
fun AnimatedExampleCard(example: GrammarExampleData, index: Int) {
	// Starts false so the card is hidden on first composition. AnimatedVisibility only plays the
	// enter animation when this turns true.
	var visible by remember { mutableStateOf(false) }

	// Keyed on example.id, so the delay restarts only when the id changes. Because `visible` is
	// remembered and never reset, a new id leaves the card shown without replaying the animation.
	LaunchedEffect(key1 = example.id) {
		// Stagger the animation based on the item's index
		delay(index * 100L)
		// With the 100 ms step, index 0 appears at once and index 3 after 300 ms.
		visible = true
	}

	// Fade and slide run together. The slide starts half the card's own height below, so a 120 px
	// card starts 60 px lower.
	AnimatedVisibility(
		visible = visible,
		enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 })
	) {
		ExampleCard(example = example)
	}
}
