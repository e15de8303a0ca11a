package com.belnenia.braroria.credits

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowSquareOut
import com.belnenia.braroria.model.PublishedCreditItem

import resources.BraroriaSpacing

/**
 * One credit entry as a full-width card: an optional logo, the name, an optional description and
 * an optional link icon.
 */
@Composable
private fun CreditItemRow(
    item: PublishedCreditItem,
    isKernewek: Boolean
) {
    val themeColors = Theme.colors

    // The Kernewek name is used only when it is non-blank; otherwise the row falls back to the
    // default name.
    val name = if (isKernewek && !item.nameKw.isNullOrBlank()) item.nameKw else item.nameEn
    // Same fallback as the name, but the chosen description may still be null or blank, which is
    // handled where it is drawn.
    val description = if (isKernewek && !item.descriptionKw.isNullOrBlank()) {
        item.descriptionKw
    } else {
        item.descriptionEn
    }

    val cardContent = @Composable {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.m),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Logo
            if (!item.logoUrl.isNullOrBlank()) {
                // The loading and error slots fill the same 56dp rounded box, so a slow or failed
                // logo keeps the text and icon in place.
                SubcomposeAsyncImage(
                    model = item.logoUrl ?: "",
                    contentDescription = "$name logo",
                    modifier = Modifier
                        .size(56.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    loading = {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(themeColors.cardSurface),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                strokeWidth = 2.dp,
                                color = themeColors.accent
                            )
                        }
                    },
                    error = {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(themeColors.cardSurface)
                        )
                    },
                    contentScale = ContentScale.Fit
                )
            }

            // Text content
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
            ) {
                // The text column is weighted to take the leftover width, so a long name wraps to
                // two lines and is cut with an ellipsis rather than pushing the link icon out of
                // the row.
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.primaryText,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // A null or blank description draws nothing, so no empty line or extra xs gap
                // appears under the name.
                if (!description.isNullOrBlank()) {
                    Text(
                        text = description,
                        style = MaterialTheme.typography.bodyMedium,
                        color = themeColors.secondaryText,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // Link indicator
            if (!item.url.isNullOrBlank()) {
                // The icon appears only when the item has a non-blank url.
                Icon(
                    imageVector = PhosphorIcons.Regular.ArrowSquareOut,
                    contentDescription = "Open link",
                    modifier = Modifier.size(20.dp),
                    tint = themeColors.tertiaryText
                )
            }
        }
    }

    ElevatedCard(
        colors = CardDefaults.elevatedCardColors(containerColor = themeColors.cardSurface),
        modifier = Modifier.fillMaxWidth()
    ) { cardContent() }
}
