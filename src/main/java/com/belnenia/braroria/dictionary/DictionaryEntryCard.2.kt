package com.belnenia.braroria.dictionary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowRight
import com.belnenia.braroria.model.ConjugationContext
import com.belnenia.braroria.model.MutationInfo

import resources.BraroriaColors
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Banner that shows how the matched form relates to its dictionary form.
 */
@Composable
private fun MatchContextBanner(
    matchedForm: String,
    lemma: String,
    formType: String,
    grammaticalInfo: ConjugationContext?,
    mutationInfo: MutationInfo? = null
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // The background uses the info color at 10% alpha so the info-colored text at full or reduced
    // alpha stays readable on it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(BraroriaColors.info.copy(alpha = 0.1f))
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Use multi-line layout when mutation info is available for mutated terms
        if (mutationInfo != null && formType == "mutated_conjugation") {
            // Both conditions must hold. Mutation info with any other formType falls through to
            // the single-line layout and is not shown. This branch shows originalSearchTerm
            // instead of matchedForm.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Row 1: original search term → unmutated form, with the mutation type
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = mutationInfo.originalSearchTerm,
                        color = BraroriaColors.info,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    // The arrow is decorative (null contentDescription), so accessibility services
                    // read only the text on either side.
                    Icon(
                        PhosphorIcons.Regular.ArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = BraroriaColors.info.copy(alpha = 0.7f)
                    )
                    Text(
                        text = mutationInfo.unmutatedForm,
                        color = BraroriaColors.info,
                        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                    )
                    // The mutation type is wrapped in parentheses here, so formatMutationType's
                    // result is shown as-is inside them.
                    Text(
                        text = "(${formatMutationType(mutationInfo.mutationType, strings)})",
                        color = BraroriaColors.info.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                // Row 2: unmutated form → dictionary form, with the grammatical info
                grammaticalInfo?.let { info ->
                    val formatted = formatGrammaticalInfo(info, strings)
                    // There is no formType fallback here, unlike the single-line branch. If
                    // grammatical info is absent or formats to null, the banner shows only the
                    // first row.
                    if (formatted != null) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The second row uses bodySmall, a 12dp arrow and lower alpha so it
                            // reads as secondary to the first row's bodyMedium and 14dp arrow.
                            Text(
                                text = mutationInfo.unmutatedForm,
                                color = BraroriaColors.info.copy(alpha = 0.9f),
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                            )
                            Icon(
                                PhosphorIcons.Regular.ArrowRight,
                                contentDescription = null,
                                modifier = Modifier.size(12.dp),
                                tint = BraroriaColors.info.copy(alpha = 0.5f)
                            )
                            Text(
                                text = lemma,
                                color = BraroriaColors.info.copy(alpha = 0.9f),
                                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium)
                            )
                            Text(
                                text = "($formatted)",
                                color = BraroriaColors.info.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        } else {
            // Single-line layout for non-mutated terms
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Show the matched form
                Text(
                    text = matchedForm,
                    color = BraroriaColors.info,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                )

                Icon(
                    PhosphorIcons.Regular.ArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = BraroriaColors.info.copy(alpha = 0.7f)
                )

                // Show the dictionary form
                Text(
                    text = lemma,
                    color = BraroriaColors.info,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold)
                )

                // Show context: grammatical info, or the form type unless it is the lemma itself
                val contextText = grammaticalInfo?.let {
                    // If grammaticalInfo is null, or formatGrammaticalInfo returns null for it,
                    // the context falls back to the formatted formType. The "lemma" form type gets
                    // no context, since the matched form is already the dictionary form.
                    formatGrammaticalInfo(it, strings)
                } ?: if (formType != "lemma") formatFormType(formType) else null

                // With no context, the row ends at the lemma and shows no empty parentheses.
                if (contextText != null) {
                    Text(
                        text = "($contextText)",
                        color = BraroriaColors.info.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
