package com.belnenia.braroria.dictionary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.VerbConjugationTable
import resources.LocalBraroriaColors

/**
 * Conjugation table view with grouped forms.
 */
@Composable
private fun ConjugationTableView(table: VerbConjugationTable) {
    val colors = LocalBraroriaColors.current
    // Dark themes use the secondary text color for headings instead of the accent.
    val accentColor = if (colors.isDark) colors.secondaryText else colors.accent

    // Group conjugations by mood and tense
    val grouped = table.conjugations.groupBy { "${it.mood} - ${it.tense}" }

    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        for ((tenseLabel, forms) in grouped) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = tenseLabel.capitalize(),
                    color = accentColor,
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Bold
                    )
                )

                for (form in forms) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 2.dp, bottom = 2.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // A fixed width keeps forms aligned across rows whatever the person
                        // label's length.
                        Text(
                            text = form.person,
                            modifier = Modifier.width(40.dp),
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The weight gives the form whatever width the fixed person column and
                        // optional tag leave, so long forms wrap instead of pushing "(neg)" out.
                        Text(
                            text = form.form,
                            modifier = Modifier.weight(1f),
                            color = colors.primaryText,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        if (form.negative) {
                            Text(
                                text = "(neg)",
                                color = colors.tertiaryText,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }

                    // The 60dp indent is 12dp row start padding plus the 40dp person column plus
                    // 8dp spacing, so the note lines up under the form text.
                    form.notes?.let { note ->
                        Text(
                            text = note,
                            modifier = Modifier.padding(start = 60.dp),
                            color = colors.tertiaryText,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}
