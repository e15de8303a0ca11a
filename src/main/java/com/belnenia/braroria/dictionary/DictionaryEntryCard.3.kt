package com.belnenia.braroria.dictionary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.RelatedForm
import resources.LocalBraroriaColors

@Composable
private fun PosBadge(pos: String) {
    val c = LocalBraroriaColors.current
    // The same colour fills the background at 15% alpha and colours the label at full opacity.
    val badgeBg = if (c.isDark) c.secondaryText else c.accent

    Box(
        modifier = Modifier
            .background(
                color = badgeBg.copy(alpha = 0.15f),
                shape = RoundedCornerShape(6.dp),
            )
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(
            text = formatPartOfSpeech(pos),
            color = badgeBg,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}

@Composable
private fun RelatedFormsRow(
    relatedForms: List<RelatedForm>,
    plurals: List<String>,
    singularForm: String? = null,
) {
    val c = LocalBraroriaColors.current
    val text = buildString {
        if (singularForm != null) {
            append("Singular: $singularForm")
        }
        // Mutation forms (other than plural) from related_forms
        val mutations = relatedForms.filter { it.formType != "plural" }
        if (mutations.isNotEmpty()) {
            // The bullet separator is added only when an earlier segment was written, so the text
            // never starts with " • ".
            if (isNotEmpty()) append(" • ")
            append("Forms: ")
            append(mutations.joinToString(", ") { it.relatedFormName() })
        }
        // Plural forms from the plurals field
        if (singularForm == null && plurals.isNotEmpty()) {
            if (isNotEmpty()) append(" • ")
            append("Plural: ${plurals.joinToString(", ")}")
        }
    }
    // With no singular, no non-plural forms and no plurals, the text is empty and no Text is
    // emitted at all.
    if (text.isNotBlank()) {
        Text(
            text = text,
            color = c.secondaryText,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun ClickableTranslationsRow(
    translations: List<String>,
    disambiguator: String,
    onTranslationClick: (String) -> Unit,
) {
    val c = LocalBraroriaColors.current

    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
    ) {
        // The FlowRow scope is passed so the chips are laid out as children of this row and wrap.
        translationChips(translations, disambiguator, c, onTranslationClick, this)
    }
}
