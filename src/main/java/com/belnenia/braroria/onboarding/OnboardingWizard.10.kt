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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.patron.Yeth
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

// Lays out the language and theme choices and the back and submit buttons.
@Composable
private fun PreferencesScreen(
    selectedYeth: Yeth,
    selectedTheme: String,
    onLanguageSelected: (Yeth) -> Unit,
    onThemeSelected: (String) -> Unit,
    isLoading: Boolean,
    onSubmit: () -> Unit,
    onBack: () -> Unit,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // Padding comes before verticalScroll, so the xl inset stays fixed around the scrolling
    // content instead of scrolling away with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "${strings.language} & ${strings.theme}",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.s))

        Text(
            text = "You can change these anytime in Settings",
            style = MaterialTheme.typography.bodyMedium,
            color = themeColors.secondaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        // --- Language ---
        Text(
            text = strings.language,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.m))

        // With weight(1f) on each card, the cards share the row width equally: two language cards
        // take half each, and the three theme cards below take a third each, less the m spacing
        // between them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.Top,
        ) {
            // Selection is decided by equality with a Yeth value. Only English and Kernewek are
            // offered here, so any other Yeth leaves both cards unselected.
            PreferenceCard(
                label = strings.english,
                isSelected = selectedYeth == Yeth.English,
                onClick = { onLanguageSelected(Yeth.English) },
                modifier = Modifier.weight(1f),
            )
            PreferenceCard(
                label = strings.cornish,
                isSelected = selectedYeth == Yeth.Kernewek,
                onClick = { onLanguageSelected(Yeth.Kernewek) },
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        // --- Theme ---
        Text(
            text = strings.theme,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.m))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.Top,
        ) {
            // The theme is passed around as a plain string, and a card is marked selected only on
            // an exact match with "day", "evening" or "night". Any other value leaves all three
            // cards unselected.
            PreferenceCard(
                label = strings.dayMode,
                isSelected = selectedTheme == "day",
                onClick = { onThemeSelected("day") },
                modifier = Modifier.weight(1f),
            )
            // The dusk card writes "evening", not "dusk", so code that reads the stored theme must
            // expect that value.
            PreferenceCard(
                label = strings.duskMode,
                isSelected = selectedTheme == "evening",
                onClick = { onThemeSelected("evening") },
                modifier = Modifier.weight(1f),
            )
            PreferenceCard(
                label = strings.nightMode,
                isSelected = selectedTheme == "night",
                onClick = { onThemeSelected("night") },
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons use weight 1, a 56.dp height and the same corner shape, so they sit
            // side by side at equal size.
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = themeColors.primaryText,
                ),
            ) {
                Text(
                    text = "Back",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Submit is disabled while isLoading is true, so onSubmit cannot fire a second time
            // during setup. Back stays enabled, so onBack can still be called while loading.
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                enabled = !isLoading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = themeColors.actionButtonBackground,
                    contentColor = themeColors.actionButtonContent,
                ),
            ) {
                if (isLoading) {
                    // The full-width row keeps the loading label centred across the button.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            text = "Setting up...",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                } else {
                    Text(
                        text = "Submit",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
