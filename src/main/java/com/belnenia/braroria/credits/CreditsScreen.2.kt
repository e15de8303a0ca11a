package com.belnenia.braroria.credits

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.model.PublishedCreditItem
import com.belnenia.braroria.model.PublishedCreditSection
import resources.LocalBraroriaColors

@Composable
fun AnimatedCreditSection(
    section: PublishedCreditSection,
    index: Int,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    isKernewek: Boolean
) {
    CreditSectionCard(section, isExpanded, onToggle, isKernewek)
}

@Composable
private fun CreditSectionCard(
    section: PublishedCreditSection,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    isKernewek: Boolean
) {
    val themeColors = LocalBraroriaColors.current
    // A null or blank Kernewek title falls back to titleEn. The elvis can only pick titleEn when
    // titleKw is null, which the blank check already rules out.
    val title = if (isKernewek && !section.titleKw.isNullOrBlank()) section.titleKw ?: section.titleEn else section.titleEn
    // Only a null result hides the description text. A blank Kernewek description falls back to
    // English, but a blank English one is still rendered, with its 4dp top padding.
    val description = if (isKernewek && !section.descriptionKw.isNullOrBlank()) section.descriptionKw else section.descriptionEn

    // The whole card is the expand/collapse target. The expanded state is owned by the caller,
    // which flips it in onToggle.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.secondaryBackground
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                        color = themeColors.textPrimary
                    )
                    if (description != null) {
                        Text(
                            text = description,
                            style = MaterialTheme.typography.bodySmall,
                            color = themeColors.textSecondary,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = themeColors.textSecondary
                )
            }

            AnimatedVisibility(visible = isExpanded) {
                Column(modifier = Modifier.padding(top = 12.dp)) {
                    section.items.forEachIndexed { index, item ->
                        CreditItemRow(item, isKernewek)
                        // Spacers go only between items, so n items get n-1 gaps of 12dp. An empty
                        // list leaves just the 12dp top padding.
                        if (index < section.items.size - 1) {
                            Spacer(modifier = Modifier.height(12.dp))
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CreditItemRow(item: PublishedCreditItem, isKernewek: Boolean) {
    val themeColors = LocalBraroriaColors.current
    val uriHandler = LocalUriHandler.current
    // The name uses the same fallback as the section title: a null or blank Kernewek name uses
    // nameEn.
    val name = if (isKernewek && !item.nameKw.isNullOrBlank()) item.nameKw ?: item.nameEn else item.nameEn
    val description = if (isKernewek && !item.descriptionKw.isNullOrBlank()) item.descriptionKw else item.descriptionEn

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (!item.url.isNullOrBlank()) {
                    Modifier.clickable(
                        onClick = remember(item, uriHandler) { { item.url?.let { uriHandler.openUri(it) } } }
                    )
                } else {
                    Modifier
                }
            ),
        shape = RoundedCornerShape(8.dp),
        color = themeColors.primaryBackground
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
                    color = themeColors.textPrimary
                )
                if (description != null) {
                    Text(
                        text = description,
                        style = MaterialTheme.typography.bodySmall,
                        color = themeColors.textSecondary
                    )
                }
            }
            if (!item.url.isNullOrBlank()) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                    contentDescription = "Open link",
                    tint = themeColors.textSecondary,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}
