/*
 * Shows published resource sections as expandable cards, with each title and description in
 * Cornish or English. ResourcesScreen collects uiState from ResourcesViewModel and shows one of
 * four views: a loading spinner, an error with retry and dismiss, an empty-state message, or a
 * lazy list of sections. Whether a card is open comes only from expandedSectionIds in that state.
 * Tapping a header calls toggleSection, and the card opens or closes on the next emission. Items
 * inside an open card open their URL through the platform URI handler when the URL is not blank.
 */
package com.belnenia.braroria.resources

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.spring
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.CaretRight
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.model.PublishedItemData
import com.belnenia.braroria.model.PublishedSectionData

import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Entry composable for the screen. The view model defaults to one created by the viewModel factory
 * lambda, so callers can pass their own instance instead.
 */
@Composable
fun ResourcesScreen(
    navController: NavHostController,
    viewModel: ResourcesViewModel = viewModel { ResourcesViewModel() }
) {
    val colors = LocalBraroriaColors.current
    // Recomposes the screen each time uiState emits; every branch below reads from this single
    // snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // The Cornish flag is true only when the locale's language code, lowercased, equals "kw". For
    // example "KW" becomes "kw" and gives true, while "en" or "cy" give false and keep English. It
    // is recomputed from Locale.current on each composition.
    val isKernewek = Locale.current.language.lowercase().let { it == "kw" }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.primaryBackground)
    ) {
        // This Box and the one inside it centre the content and cap its width. On a 1600dp-wide
        // window the content is 1200dp wide and centred; on a 400dp phone it fills the width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
        ) {
            Box(
                modifier = Modifier
                    .widthIn(max = 1200.dp)
                    .fillMaxWidth()
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = BraroriaSpacing.M)
                ) {
                    // The branch order sets priority: loading is shown even if an error is also
                    // set, and an error is shown even when sections is empty. So the empty message
                    // appears only when nothing is loading and no error exists.
                    if (uiState.isLoading) {
                        ResourcesShimmerLoading()
                    } else if (uiState.error != null) {
                        // A delegated property cannot be smart-cast, so the null check above is
                        // restated with !!. Retry and dismiss both go back to the view model.
                        ErrorDisplay(
                            error = uiState.error!!,
                            onRetry = { viewModel.retry() },
                            onDismiss = { viewModel.clearError() }
                        )
                    } else if (uiState.sections.isEmpty()) {
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(BraroriaSpacing.xl),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                imageVector = PhosphorIcons.Regular.Book,
                                contentDescription = "No resources",
                                modifier = Modifier.size(48.dp),
                                tint = colors.tertiaryText
                            )

                            Spacer(modifier = Modifier.height(BraroriaSpacing.L))

                            Text(
                                text = "No resources available",
                                color = colors.secondaryText,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge
                            )

                            Spacer(modifier = Modifier.height(BraroriaSpacing.S))

                            Text(
                                text = "Check back later for Cornish language resources",
                                color = colors.tertiaryText,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    } else {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(vertical = BraroriaSpacing.M),
                            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.M)
                        ) {
                            // Keying by section.id keeps each card's composition tied to its
                            // section when the list changes. Two sections with the same id would
                            // break the lazy list, because its keys must be unique.
                            itemsIndexed(
                                items = uiState.sections,
                                key = { _, section -> section.id }
                            ) { index, section ->
                                AnimatedResourceSection(
                                    section = section,
                                    index = index,
                                    isExpanded = uiState.expandedSectionIds.contains(section.id),
                                    onToggle = { viewModel.toggleSection(section.id) },
                                    isKernewek = isKernewek
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Passes the section, its expansion flag, the toggle callback and the Cornish flag on to
 * ResourceSectionCard.
 */
@Composable
fun AnimatedResourceSection(
    section: PublishedSectionData,
    index: Int,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    isKernewek: Boolean
) {
    ResourceSectionCard(
        section = section,
        isExpanded = isExpanded,
        onToggle = onToggle,
        isKernewek = isKernewek
    )
}

/**
 * A card whose header row toggles expansion and whose body lists the section's items. It keeps no
 * state of its own; isExpanded and onToggle come from the screen's view model state.
 */
@Composable
private fun ResourceSectionCard(
    section: PublishedSectionData,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    isKernewek: Boolean,
    modifier: Modifier = Modifier
) {
    val colors = LocalBraroriaColors.current

    // Cornish text is used only when the locale is Cornish and the text is present
    val title = if (isKernewek && !section.titleKw.isNullOrBlank()) section.titleKw else section.titleEn
    // The description uses the same Cornish-or-English rule, but descriptionEn may itself be null
    // or blank, which the check before its Text handles.
    val description = if (isKernewek && !section.descriptionKw.isNullOrBlank()) section.descriptionKw else section.descriptionEn

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // clickable comes before padding, so the whole padded header row is the touch target
            // for onToggle.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggle)
                    .padding(BraroriaSpacing.M),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The emoji is drawn only when it is non-blank. Without it, the title column
                // starts at the row's leading edge.
                if (!section.iconEmoji.isNullOrBlank()) {
                    Text(
                        text = section.iconEmoji,
                        style = MaterialTheme.typography.headlineMedium
                    )
                }

                // weight(1f) gives the text column all the width left over, which keeps the caret
                // at the trailing end however long the title is.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
                ) {
                    Text(
                        text = title,
                        color = colors.primaryText,
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.titleMedium
                    )

                    if (!description.isNullOrBlank()) {
                        Text(
                            text = description,
                            color = colors.secondaryText,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                // The caret image is the same in both states; only its contentDescription changes
                // with isExpanded.
                Icon(
                    imageVector = PhosphorIcons.Regular.CaretRight,
                    contentDescription = if (isExpanded) "Collapse section" else "Expand section",
                    modifier = Modifier.size(24.dp),
                    tint = colors.tertiaryText
                )
            }

            // Opening uses an underdamped spring (damping 0.5, stiffness 400), so the body
            // overshoots slightly. Closing uses a critically damped, stiffer spring (damping 1.0,
            // stiffness 1500), so it shrinks faster with no bounce. Both are combined with a fade.
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(
                    animationSpec = spring(dampingRatio = 0.5f, stiffness = 400f)
                ) + fadeIn(),
                exit = shrinkVertically(
                    animationSpec = spring(dampingRatio = 1.0f, stiffness = 1500f)
                ) + fadeOut()
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = BraroriaSpacing.M, end = BraroriaSpacing.M, bottom = BraroriaSpacing.M),
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
                ) {
                    HorizontalDivider(
                        modifier = Modifier.padding(bottom = BraroriaSpacing.S),
                        thickness = 1.dp,
                        color = colors.secondaryBackground
                    )

                    // An open section with no items shows an italic placeholder instead of an
                    // empty body.
                    if (section.items.isEmpty()) {
                        Text(
                            text = "No resources yet",
                            modifier = Modifier.padding(vertical = BraroriaSpacing.S),
                            color = colors.tertiaryText,
                            fontStyle = FontStyle.Italic,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    } else {
                        // The items sit in a plain Column, not a lazy list, so every item row in
                        // an open section is composed at once.
                        section.items.forEach { item ->
                            ResourceItemRow(item = item, isKernewek = isKernewek)
                        }
                    }
                }
            }
        }
    }
}

/**
 * One resource row. It is clickable and shows a link badge only when the item has a non-blank URL.
 */
@Composable
private fun ResourceItemRow(
    item: PublishedItemData,
    isKernewek: Boolean,
    modifier: Modifier = Modifier
) {
    val colors = LocalBraroriaColors.current
    val uriHandler = LocalUriHandler.current

    // Same fallback rule as the section card: Cornish text only when the Cornish flag is set and
    // titleKw or descriptionKw is non-blank.
    val title = if (isKernewek && !item.titleKw.isNullOrBlank()) item.titleKw else item.titleEn
    val description = if (isKernewek && !item.descriptionKw.isNullOrBlank()) item.descriptionKw else item.descriptionEn
    // A local val can be smart-cast to a non-null String after the isNullOrBlank checks, which
    // lets both the click lambda and the badge use it directly.
    val itemUrl = item.url

    // The click modifier is added conditionally, so rows without a URL get no click handling.
    // Because it comes before background and padding, the click area covers the whole rounded row.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .let { mod ->
                if (!itemUrl.isNullOrBlank()) mod.clickable { uriHandler.openUri(itemUrl) }
                else mod
            }
            .background(
                color = colors.secondaryBackground.copy(alpha = 0.5f),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(BraroriaSpacing.M),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the text column fill the row and pushes the badge to the trailing end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = colors.primaryText,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyLarge
            )

            // The item description allows three lines, one more than the section description.
            if (!description.isNullOrBlank()) {
                Text(
                    text = description,
                    color = colors.secondaryText,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 3,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // The badge appears under the same non-blank URL condition as the click handler, so a
        // visible badge always means the row opens a link.
        if (!itemUrl.isNullOrBlank()) {
            Box(
                modifier = Modifier
                    .background(
                        color = colors.accent.copy(alpha = 0.12f),
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                // "Visit" is used only when urlLabel is null. An empty urlLabel is shown as it is.
                Text(
                    text = item.urlLabel ?: "Visit",
                    color = colors.accent,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

/**
 * The loading view is a centred 48dp circular progress indicator in the theme's progress colour.
 */
@Composable
private fun ResourcesShimmerLoading(modifier: Modifier = Modifier) {
    val colors = LocalBraroriaColors.current

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = colors.progressFill,
            strokeWidth = 4.dp
        )
    }
}
