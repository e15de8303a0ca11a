/*
 * Renders a credits screen from the state of a CreditsViewModel. It shows a placeholder while
 * loading, an error display, an empty message, or a lazy list of sections, in that order of
 * precedence. CreditsScreen collects the view model's uiState once and passes the resulting State
 * object down to the list builder, which reads its current value when it adds items. Sections
 * appear as cards that expand on tap, and each item is a card with an optional logo, a name, a
 * description and an optional link opened through the platform URI handler. Text for sections and
 * items uses the Kernewek (`Kw`) field only when the device language code is "kw" and that field
 * is non-blank; otherwise it uses the English (`En`) field.
 */
package com.belnenia.braroria.credits

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImage
import coil3.compose.SubcomposeAsyncImageScope
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowSquareOut
import com.adamglin.phosphoricons.regular.CaretRight
import com.adamglin.phosphoricons.regular.Medal
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.model.PublishedCreditItem
import com.belnenia.braroria.model.PublishedCreditSection
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * Top-level screen. When no view model is passed, the default factory sends creation to
 * creditsViewModelFactory, so both paths build the same no-argument CreditsViewModel.
 * `navController` is accepted but not read in this body.
 */
@Composable
fun CreditsScreen(
    navController: NavHostController,
    viewModel: CreditsViewModel = viewModel(
        factory = viewModelFactory {
            // Inside `initializer`, `this` is the CreationExtras. It is forwarded unchanged to the
            // private factory, whose own initializer then constructs the view model.
            initializer { creditsViewModelFactory.create(CreditsViewModel::class, this) }
        }
    )
) {
    val colors = LocalBraroriaColors.current
    // The State holder is kept as a named value, rather than only delegated, so that
    // creditsSectionItems can receive it and read `.value` itself.
    val stateState = viewModel.uiState.collectAsState()
    val state by stateState
    // Get current language
    val currentLanguage = Locale.current.language
    // The comparison is case-insensitive, so "KW" also counts. Any other language code, including
    // an empty one, gives false, and English text is shown.
    val isKernewek = currentLanguage.lowercase() == "kw"

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.primaryBackground)
    ) {
        // Center the content container with a max width
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth(Alignment.CenterHorizontally)
        ) {
            // The width is capped at 1200.dp and centred by the wrapper above. On narrower screens
            // fillMaxWidth takes the full width, and on wider ones the content stays 1200.dp wide
            // in the middle.
            Box(
                modifier = Modifier
                    .widthIn(max = 1200.dp)
                    .fillMaxWidth()
            ) {
                // Content
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = BraroriaSpacing.m)
                ) {
                    // The branch order sets the precedence. Loading wins even if an error or
                    // sections are present, and an error wins over both the empty and the list
                    // cases.
                    if (state.isLoading) {
                        // Show shimmer loading state
                        CreditsShimmerLoading()
                    } else if (state.error != null) {
                        // The non-null assertion depends on the `state.error != null` test on the
                        // line above. Retry and dismiss only forward to the view model, which owns
                        // the resulting state change.
                        ErrorDisplay(
                            error = state.error!!,
                            onRetry = { viewModel.retry() },
                            onDismiss = { viewModel.clearError() }
                        )
                    } else if (state.sections.isEmpty()) {
                        // Show empty state
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(BraroriaSpacing.xl),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            // The empty state appears only when loading is false, the error is
                            // null and the section list has no entries.
                            Icon(
                                imageVector = PhosphorIcons.Regular.Medal,
                                contentDescription = "No credits",
                                modifier = Modifier.size(48.dp),
                                tint = colors.tertiaryText
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.l))
                            Text(
                                text = "No credits available",
                                style = MaterialTheme.typography.bodyLarge,
                                color = colors.secondaryText,
                                textAlign = TextAlign.Center
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                            Text(
                                text = "Check back later for acknowledgements",
                                style = MaterialTheme.typography.bodyMedium,
                                color = colors.tertiaryText,
                                textAlign = TextAlign.Center
                            )
                        }
                    } else {
                        // The list is built only when at least one section exists. Its children
                        // get BraroriaSpacing.m between them and the same vertical padding at both
                        // ends.
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(vertical = BraroriaSpacing.m),
                            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
                        ) {
                            // Called in the LazyListScope, so creditsSectionItems adds items straight
                            // into this list.
                            creditsSectionItems(
                                state = stateState,
                                viewModel = viewModel,
                                isKernewek = isKernewek
                            )
                        }
                    }
                }
            }
        }
    }
}


/**
 * Row with an optional leading icon and a bold title. The icon reuses the title as its content
 * description.
 */
@Composable
private fun CreditSectionHeader(
    icon: ImageVector?,
    title: String,
    colors: BraroriaColorScheme
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.padding(vertical = BraroriaSpacing.xs)
    ) {
        // The spacer sits inside this branch, so a header without an icon has no leading gap
        // before the title.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(20.dp),
                tint = colors.accent
            )
            Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
        }
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = FontWeight.Bold
            ),
            color = colors.primaryText
        )
    }
}

// Helper composable for info display
@Composable
private fun InfoCard(
    icon: ImageVector,
    text: String,
    ariaLabel: String,
    colors: BraroriaColorScheme,
    modifier: Modifier = Modifier
) {
    // Small chip-like surface that shows a 12.dp icon next to 10.sp text. `ariaLabel` becomes the
    // icon's content description, so screen readers announce it rather than the visible text.
    Surface(
        modifier = modifier,
        color = colors.cardBackground,
        shape = MaterialTheme.shapes.small
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.s, vertical = BraroriaSpacing.xs)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = ariaLabel,
                modifier = Modifier.size(12.dp),
                tint = colors.primaryText
            )
            Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
            Text(
                text = text,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium
                ),
                color = colors.primaryText
            )
        }
    }
}

// Helper function to map system locale to database language string
private fun mapLocaleToLanguage(language: String): String {
    // Maps a language tag to a language name. Lower-casing first lets "EN-GB" and "en-gb" give the
    // same result. Any tag not listed, for example "fr", falls through to "English", so the
    // function never returns anything but "English" or "Kernewek".
    return when (language.lowercase()) {
        "en", "en-us", "en-gb" -> "English"
        "kw", "kw-gb" -> "Kernewek"
        else -> "English" // Default to English
    }
}

@Composable
private fun CreditsShimmerLoading() {
    // Loading placeholder made of three fixed 120.dp cards. Each card holds a 60%-width title bar
    // and two pairs of bars at 40% and 50% width. The gradient is a fixed 0.3/0.6/0.3 alpha ramp
    // of the divider colour, and nothing here changes it over time.
    val themeColors = LocalBraroriaColors.current
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.M),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.M),
        horizontalAlignment = Alignment.Start
    ) {
        // Shimmer for 3 section headers
        repeat(3) {
            // All three placeholder cards share the secondaryBackground colour and 12.dp corners
            // with the real section cards, so the layout does not jump much when the data arrives.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                colors = CardDefaults.cardColors(
                    containerColor = themeColors.secondaryBackground
                ),
                shape = RoundedCornerShape(12.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(BraroriaSpacing.M),
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Section title shimmer
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.6f)
                            .height(24.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        themeColors.divider.copy(alpha = 0.3f),
                                        themeColors.divider.copy(alpha = 0.6f),
                                        themeColors.divider.copy(alpha = 0.3f)
                                    )
                                )
                            )
                    )
                    
                    // Item shimmers
                    repeat(2) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs)
                        ) {
                            // The wider bar stands in for an item name and the thinner one below
                            // it for its description.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.4f)
                                    .height(20.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(
                                        brush = Brush.linearGradient(
                                            colors = listOf(
                                                themeColors.divider.copy(alpha = 0.3f),
                                                themeColors.divider.copy(alpha = 0.6f),
                                                themeColors.divider.copy(alpha = 0.3f)
                                            )
                                        )
                                    )
                            )
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.5f)
                                    .height(16.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(
                                        brush = Brush.linearGradient(
                                            colors = listOf(
                                                themeColors.divider.copy(alpha = 0.3f),
                                                themeColors.divider.copy(alpha = 0.6f),
                                                themeColors.divider.copy(alpha = 0.3f)
                                            )
                                        )
                                    )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The only place the view model is constructed. It takes no arguments, so any data loading has to
 * start inside CreditsViewModel itself.
 */
private val creditsViewModelFactory = viewModelFactory {
    initializer { CreditsViewModel() }
}

/**
 * Uses the section id as the list key and ignores the index. LazyColumn requires keys to be
 * unique, so two sections sharing an id would make it throw. Stable ids also keep per-item state
 * attached to a section when the list is reordered.
 */
private fun sectionKey(index: Int, section: PublishedCreditSection): Any = section.id

private fun LazyListScope.creditsSectionItems(
    state: State<CreditsUiState>,
    viewModel: CreditsViewModel,
    isKernewek: Boolean
) {
    // Reads `state.value.sections` when this scope block runs. Each row receives the same list and
    // State holder, together with its own index, and renders whatever CreditsItemContent returns
    // for that index.
    itemsIndexed(
        items = state.value.sections,
        key = { index, section -> sectionKey(index, section) }
    ) { index, section ->
        CreditsItemContent(
            items = state.value.sections,
            viewModel = viewModel,
            isKernewek = isKernewek,
            state = state
        )(this, index)
    }
}

// Turns the expand indicator a quarter turn while the section is open
private fun GraphicsLayerScope.expandIconRotation(isExpanded: Boolean) {
    // With 0° when collapsed and 90° when expanded, a right-pointing caret turns to point downward
    // while the section is open.
    rotationZ = if (isExpanded) 90f else 0f
}

/**
 * The AnimatedVisibilityScope receiver means this can only be called from inside
 * AnimatedVisibility content, as CreditSectionCardBody does.
 */
@Composable
private fun AnimatedVisibilityScope.sectionCardContent(
    section: PublishedCreditSection,
    themeColors: BraroriaColorScheme,
    isKernewek: Boolean
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = BraroriaSpacing.M,
                end = BraroriaSpacing.M,
                bottom = BraroriaSpacing.M
            ),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S),
        horizontalAlignment = Alignment.Start
    ) {
        // A section with zero items shows an italic placeholder line instead of an empty column,
        // so the expanded area never collapses to just its padding.
        if (section.items.isEmpty()) {
            Text(
                text = "No items yet",
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.tertiaryText,
                fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                modifier = Modifier.padding(vertical = BraroriaSpacing.S)
            )
        } else {
            section.items.forEach { item ->
                CreditItemRow(item = item, isKernewek = isKernewek)
            }
        }
    }
}

/**
 * Public entry point that passes everything except `index` on to CreditSectionCard.
 */
@Composable
fun AnimatedCreditSection(
    section: PublishedCreditSection,
    index: Int,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    isKernewek: Boolean
) {
    // The expanded flag and toggle come from the caller. This card holds no expansion state of its
    // own, so the caller must flip `isExpanded` inside `onToggle`.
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
    // Uses the Kernewek title only when it is wanted and non-blank. For example, with isKernewek
    // true and titleKw " ", the result is titleEn.
    val title = if (isKernewek && !section.titleKw.isNullOrBlank()) section.titleKw ?: section.titleEn else section.titleEn
    // Follows the same rule as the title but can produce null. When that happens, the description
    // Text below is skipped.
    val description = if (isKernewek && !section.descriptionKw.isNullOrBlank()) section.descriptionKw else section.descriptionEn

    // The whole card is the click target, so tapping anywhere on it, including the item rows,
    // calls onToggle.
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
                        color = themeColors.primaryText
                    )
                    if (description != null) {
                        Text(
                            text = description,
                            style = MaterialTheme.typography.bodySmall,
                            color = themeColors.secondaryText,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The arrow has a null content description, so screen readers only get the title
                // and description text for this card.
                Icon(
                    imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = null,
                    tint = themeColors.secondaryText
                )
            }

            // Uses AnimatedVisibility's default enter and exit transitions, unlike
            // CreditSectionCardBody, which sets expand/fade transitions explicitly.
            AnimatedVisibility(visible = isExpanded) {
                Column(modifier = Modifier.padding(top = 12.dp)) {
                    section.items.forEachIndexed { index, item ->
                        CreditItemRow(item, isKernewek)
                        // Adds spacing only between items. Three items get two 12.dp spacers, and
                        // a single item gets none.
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
private fun CreditItemRowText(item: PublishedCreditItem, isKernewek: Boolean) {
    // Flat, text-only item row. It becomes clickable and shows a link icon only when the url is
    // non-blank.
    val themeColors = LocalBraroriaColors.current
    val uriHandler = LocalUriHandler.current
    // Same Kernewek-or-English rule as the section title. A blank nameKw falls back to nameEn.
    val name = if (isKernewek && !item.nameKw.isNullOrBlank()) item.nameKw ?: item.nameEn else item.nameEn
    val description = if (isKernewek && !item.descriptionKw.isNullOrBlank()) item.descriptionKw else item.descriptionEn

    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .then(
                if (!item.url.isNullOrBlank()) {
                    // The click lambda is remembered per item and URI handler, so recomposition
                    // reuses it until either of them changes. The inner `let` skips the call if
                    // url has become null.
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
                    color = themeColors.primaryText
                )
                if (description != null) {
                    Text(
                        text = description,
                        style = MaterialTheme.typography.bodySmall,
                        color = themeColors.secondaryText
                    )
                }
            }
            // Uses the same non-blank url test as the clickable modifier, so the link icon appears
            // exactly when the row can be tapped.
            if (!item.url.isNullOrBlank()) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.OpenInNew,
                    contentDescription = "Open link",
                    tint = themeColors.secondaryText,
                    modifier = Modifier.size(18.dp)
                )
            }
        }
    }
}

// Body of a credits section card: a header row with an optional emoji, the section title and item count,
// an expand icon, an optional description, and the collapsible list of items.
@Composable
private fun ColumnScope.CreditSectionCardBody(
    section: PublishedCreditSection,
    title: String,
    description: String?,
    isKernewek: Boolean,
    isExpanded: Boolean,
    themeColors: BraroriaColorScheme,
) {
    // Card body
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Card header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BraroriaSpacing.M),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Takes the remaining width through weight(1f), so the caret icon on the right keeps
            // its 24.dp and long titles wrap inside this row instead.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
            ) {
                // Section icon
                if (!section.iconEmoji.isNullOrBlank()) {
                    // The `?: ""` fallback is never reached at runtime because the test above
                    // already excludes null. It only satisfies the String parameter type.
                    Text(
                        text = section.iconEmoji ?: "",
                        style = MaterialTheme.typography.headlineSmall
                    )
                }

                Column {
                    Text(
                        text = title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = themeColors.primaryText
                    )
                    // Chooses singular only for exactly one item. For example, 1 gives "1 item",
                    // while 0 gives "0 items" and 5 gives "5 items".
                    Text(
                        text = "${section.items.size} ${if (section.items.size == 1) "item" else "items"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = themeColors.tertiaryText
                    )
                }
            }

            // Expand/collapse icon
            Icon(
                imageVector = PhosphorIcons.Regular.CaretRight,
                contentDescription = if (isExpanded) "Collapse section" else "Expand section",
                modifier = Modifier
                    .size(24.dp)
                    .graphicsLayer { expandIconRotation(isExpanded) },
                tint = themeColors.secondaryText
            )
        }

        // Description (if present)
        if (!description.isNullOrBlank()) {
            // When the section is expanded and has items, the bottom padding shrinks to S so the
            // description sits closer to the list. Otherwise M closes off the card.
            Text(
                text = description,
                modifier = Modifier.padding(
                    start = BraroriaSpacing.M,
                    end = BraroriaSpacing.M,
                    bottom = if (isExpanded && section.items.isNotEmpty()) BraroriaSpacing.S else BraroriaSpacing.M
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText,
                fontStyle = FontStyle.Italic
            )
        }

        // Items
        AnimatedVisibility(
            visible = isExpanded,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut()
        ) {
            // Runs inside the AnimatedVisibility content, which supplies the
            // AnimatedVisibilityScope receiver that sectionCardContent needs.
            sectionCardContent(section, themeColors, isKernewek)
        }
    }
}

/**
 * Slot content for the loading state of a SubcomposeAsyncImage. It fills the image bounds with the
 * secondary background and shows a centred 24.dp spinner.
 */
@Composable
private fun SubcomposeAsyncImageScope.creditItemRowLoading(
    themeColors: BraroriaColorScheme,
    state: AsyncImagePainter.State.Loading
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.secondaryBackground),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = themeColors.accent
        )
    }
}

@Composable
private fun SubcomposeAsyncImageScope.creditItemRowError(
    themeColors: BraroriaColorScheme,
    state: AsyncImagePainter.State.Error
) {
    // Shows a medal icon in place of an image that failed to load, over the same background as the
    // loading slot.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.secondaryBackground),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = PhosphorIcons.Regular.Medal,
            contentDescription = "Logo unavailable",
            modifier = Modifier.size(32.dp),
            tint = themeColors.tertiaryText
        )
    }
}

@Composable
private fun CreditItemRow(
    item: PublishedCreditItem,
    isKernewek: Boolean
) {
    // Card for one credit with an optional 56.dp logo, a name of up to two lines, a description of
    // up to three lines, and a link icon. The whole card opens the url when one is present.
    val themeColors = LocalBraroriaColors.current

    // Unlike CreditSectionCard, there is no `?:` fallback here. The non-blank check alone decides
    // between nameKw and nameEn.
    val name = if (isKernewek && !item.nameKw.isNullOrBlank()) item.nameKw else item.nameEn
    val description = if (isKernewek && !item.descriptionKw.isNullOrBlank()) {
        item.descriptionKw
    } else {
        item.descriptionEn
    }

    // The row is kept in a composable lambda and called once inside ElevatedCard's content slot
    // below.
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
                // The logo is requested only for a non-blank logoUrl, so items without one get no
                // image slot at all. While loading, a 20.dp spinner fills the clipped square. On
                // error, a plain box in the card colour takes its place, so the text column does
                // not shift.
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
                                .background(themeColors.cardBackground),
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
                                .background(themeColors.cardBackground)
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
                // Long names are cut at two lines with an ellipsis, and weight(1f) on the column
                // keeps the logo and link icon visible.
                Text(
                    text = name,
                    style = MaterialTheme.typography.bodyLarge,
                    color = themeColors.primaryText,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // Unlike CreditSectionCard, blank descriptions are skipped here, not only null
                // ones.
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
                // Appears under the same non-blank url condition that makes the card clickable
                // below.
                Icon(
                    imageVector = PhosphorIcons.Regular.ArrowSquareOut,
                    contentDescription = "Open link",
                    modifier = Modifier.size(20.dp),
                    tint = themeColors.tertiaryText
                )
            }
        }
    }

    val uriHandler = LocalUriHandler.current
    ElevatedCard(
        colors = CardDefaults.elevatedCardColors(containerColor = themeColors.cardBackground),
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (!item.url.isNullOrBlank()) {
                    // The `let` guard skips the call if url is null at click time. The blank check
                    // above has already decided whether the card is clickable at all.
                    Modifier.clickable { item.url?.let { uriHandler.openUri(it) } }
                } else {
                    Modifier
                }
            )
    ) { cardContent() }
}
