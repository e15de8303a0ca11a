/*
 * Shows a filterable, paged list of grammar rules driven by the view model's referenceState flow.
 * The category and difficulty chips report selections to the view model, and each state emission
 * chooses one of four bodies: loading, error, empty or the rule list. A separate collector turns
 * the view model's navigation events into an onRuleClick call or a back-stack pop, while tapping a
 * card calls onRuleClick directly. Scrolling near the end of the list asks the view model for more
 * rules, and a trailing indicator is shown while isLoadingMore is set.
 */
package com.belnenia.braroria.grammar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Notebook
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.LoadingMoreIndicator
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.components.OnReachEnd
import com.belnenia.braroria.model.GrammarCategory
import com.belnenia.braroria.model.GrammarRuleData
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Entry composable for the grammar reference. The default viewModel argument is built through the
 * lifecycle viewModel factory, so recompositions and configuration changes within the same owner
 * reuse one GrammarViewModel instead of creating a fresh one each time.
 */
@Composable
fun GrammarReferenceScreen(
    navController: NavHostController,
    onRuleClick: (ruleId: String) -> Unit,
    viewModel: GrammarViewModel = viewModel { GrammarViewModel() }
) {
    // Theme colors come from a composition local, so whatever provider wraps this screen decides
    // every color used below.
    val themeColors = LocalBraroriaColors.current

    // Delegating to collectAsState makes each read of referenceState return the latest emitted
    // value and schedules recomposition whenever the flow emits.
    val referenceState by viewModel.referenceState.collectAsState()

    // Load rules on enter
    LaunchedEffect(Unit) { viewModel.loadGrammarRules() }

    // Navigation events
    LaunchedEffect(Unit) {
        // The collection lasts as long as this effect and ends when the screen leaves composition.
        // A back event pops this screen off the stack.
        viewModel.navigationEvents.collect { navEvent ->
            when (navEvent) {
                is GrammarNavigationEvent.NavigateToRuleDetail ->
                    onRuleClick(navEvent.ruleId)
                is GrammarNavigationEvent.NavigateBack ->
                    navController.popBackStack()
            }
        }
    }

    // The outer box paints the background edge to edge. The two inner boxes centre the content and
    // cap it at 1200dp: on a 1600dp-wide window the content is 1200dp with 200dp left on each
    // side, and on a 400dp phone it takes the full width.
    Box(modifier = Modifier.fillMaxSize().background(themeColors.primaryBackground)) {
        Box(
            modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)
        ) {
            Box(
                modifier = Modifier.widthIn(max = 1200.dp).fillMaxWidth()
            ) {
                // Column layout for grammar content
                Column(
                    modifier = Modifier.fillMaxSize().padding(vertical = BraroriaSpacing.m),
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
                ) {
                    // Category filter chips
                    CategoryFilterChips(
                        selectedCategory = referenceState.selectedCategory,
                        onCategorySelected = { viewModel.setCategory(it) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = BraroriaSpacing.m)
                    )

                    // Difficulty filter chips
                    DifficultyFilterChips(
                        selectedDifficulty = referenceState.selectedDifficulty,
                        onDifficultySelected = { viewModel.setDifficulty(it) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = BraroriaSpacing.m)
                    )

                    // Main content area
                    Box(
                        modifier = Modifier.fillMaxSize().padding(horizontal = BraroriaSpacing.m)
                    ) {
                        // The branches are checked in order, so loading wins over error and error
                        // wins over empty. For example, a state with isLoading true and an error
                        // set still shows the loading view, and stale rules are hidden while
                        // isLoading is true.
                        when {
                            referenceState.isLoading -> GrammarShimmerLoading()
                            // A delegated property cannot be smart-cast, so after the null check
                            // picks this branch the value is read again with the not-null
                            // assertion.
                            referenceState.error != null -> ErrorDisplay(
                                error = referenceState.error!!,
                                onRetry = { viewModel.retry() },
                                onDismiss = { viewModel.clearError() }
                            )
                            // The empty message is reached only when the state is neither loading
                            // nor in error and the rules list has no entries, which covers both no
                            // data and filters that match nothing.
                            referenceState.rules.isEmpty() -> Column(
                                modifier = Modifier.fillMaxSize().padding(BraroriaSpacing.xl),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.Center
                            ) {
                                // The contentDescription gives screen readers a label for the
                                // decorative notebook icon.
                                Icon(
                                    imageVector = PhosphorIcons.Regular.Notebook,
                                    contentDescription = "No grammar rules",
                                    modifier = Modifier.size(48.dp),
                                    tint = themeColors.tertiaryText
                                )
                                // The large gap separates the icon from the headline; the smaller
                                // gap before the hint keeps the two lines of text grouped
                                // together.
                                Spacer(modifier = Modifier.height(BraroriaSpacing.l))
                                Text(
                                    text = "No grammar rules found",
                                    style = MaterialTheme.typography.bodyLarge,
                                    color = themeColors.secondaryText,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                                Text(
                                    text = "Try adjusting your filters or check back later",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = themeColors.tertiaryText,
                                    textAlign = TextAlign.Center
                                )
                            }
                            else -> {
                                // The list state is remembered inside this branch only. If the
                                // state passes through loading, error or empty, the branch leaves
                                // composition and the scroll position starts again at the top when
                                // the list returns.
                                val gridState = rememberLazyListState()
                                // Connects the list's scroll state to paging. The threshold of 5
                                // is passed through to OnReachEnd, which decides when
                                // loadMoreGrammarRules is called.
                                gridState.OnReachEnd(threshold = 5) {
                                    viewModel.loadMoreGrammarRules()
                                }
                                // The list state is named gridState, but it drives a single-column
                                // LazyColumn.
                                LazyColumn(
                                    modifier = Modifier.fillMaxSize(),
                                    state = gridState,
                                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
                                ) {
                                    // Keying items by rule.id lets existing cards keep their
                                    // identity and state when a new page is appended. Ids must be
                                    // unique within rules, because LazyColumn does not accept two
                                    // items with the same key.
                                    itemsIndexed(referenceState.rules, key = { _, rule -> rule.id }) { index, rule ->
                                        AnimatedGrammarRuleCard(
                                            rule = rule,
                                            index = index,
                                            onClick = { onRuleClick(rule.id) }
                                        )
                                    }
                                    // The trailing indicator uses a fixed string key, so it must
                                    // not collide with any rule id. It is added only while
                                    // isLoadingMore is true and disappears on the next state
                                    // without the flag.
                                    if (referenceState.isLoadingMore) {
                                        item(key = "loading-more") { LoadingMoreIndicator() }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Horizontal row made of a leading All chip plus one chip per category. A null selection means no
 * category filter. Tapping a chip reports its value, so tapping the chip that is already selected
 * sends the same value again rather than clearing it.
 */
@Composable
private fun CategoryFilterChips(
    selectedCategory: GrammarCategory?,
    onCategorySelected: (GrammarCategory?) -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
    ) {
        // The All chip counts as selected exactly when selectedCategory is null, and tapping it
        // reports null to clear the filter.
        item {
            FilterChip(
                selected = selectedCategory == null,
                onClick = { onCategorySelected(null) },
                label = { CategoryAllLabel() },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = themeColors.accent,
                    selectedLabelColor = themeColors.primaryText
                )
            )
        }
        // GrammarCategory.entries yields the categories in declaration order, so the chip order
        // follows the enum and a new entry gets a chip automatically.
        items(GrammarCategory.entries) { category ->
            FilterChip(
                selected = selectedCategory == category,
                onClick = { onCategorySelected(category) },
                label = { Text(categoryDisplayName(category)) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = themeColors.accent,
                    selectedLabelColor = themeColors.primaryText
                )
            )
        }
    }
}

/**
 * Same pattern as the category row, but for difficulty levels 1 to 5 with null meaning any level.
 * The All chip's selected color is the accent at 0.8 alpha, while the level chips use the full
 * accent.
 */
@Composable
private fun DifficultyFilterChips(
    selectedDifficulty: Int?,
    onDifficultySelected: (Int?) -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
    ) {
        item {
            FilterChip(
                selected = selectedDifficulty == null,
                onClick = { onDifficultySelected(null) },
                label = { DifficultyAllLabel() },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = themeColors.accent.copy(alpha = 0.8f),
                    selectedLabelColor = themeColors.primaryText
                )
            )
        }
        // The range 1..5 becomes the list [1, 2, 3, 4, 5]. Each level is shown through
        // difficultyLabel, so level 3 appears as Intermediate, and the raw Int is reported on tap.
        items((1..5).toList()) { level ->
            FilterChip(
                selected = selectedDifficulty == level,
                onClick = { onDifficultySelected(level) },
                label = { Text(difficultyLabel(level)) },
                colors = FilterChipDefaults.filterChipColors(
                    selectedContainerColor = themeColors.accent,
                    selectedLabelColor = themeColors.primaryText
                )
            )
        }
    }
}

/**
 * Summary card for one rule. The whole card surface is clickable and shows the English title, an
 * optional italic second title, a two-line explanation snippet and a row of badges.
 */
@Composable
private fun GrammarRuleCard(
    rule: GrammarRuleData,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.m),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
        ) {
            // Title (English)
            Text(
                text = rule.titleEn,
                style = MaterialTheme.typography.titleMedium,
                color = themeColors.primaryText,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // Title (Kw) - shown smaller, italic
            rule.titleKw?.takeIf { it.isNotBlank() }?.let { kw ->
                Text(
                    text = kw,
                    style = MaterialTheme.typography.bodyMedium,
                    color = themeColors.accent,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    fontStyle = FontStyle.Italic
                )
            }

            // Explanation snippet
            Text(
                text = rule.explanationEn,
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )

            // Category and difficulty badges
            Row(
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Category badge
                Box(
                    modifier = Modifier
                        .background(
                            color = themeColors.accent.copy(alpha = 0.12f),
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // The category badge reuses categoryDisplayName, so chips and badges always
                    // show the same wording for a category.
                    Text(
                        text = categoryDisplayName(rule.category),
                        style = MaterialTheme.typography.labelSmall,
                        color = themeColors.accent,
                        fontWeight = FontWeight.Medium
                    )
                }
                // Difficulty badge
                Box(
                    modifier = Modifier
                        .background(
                            color = themeColors.secondaryBackground,
                            shape = RoundedCornerShape(6.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    // The difficulty badge goes through difficultyLabel, so a value outside 1 to
                    // 5, for example 7, shows as Level 7 instead of failing.
                    Text(
                        text = difficultyLabel(rule.difficultyLevel),
                        style = MaterialTheme.typography.labelSmall,
                        color = themeColors.secondaryText,
                        fontWeight = FontWeight.Medium
                    )
                }

                // Example count
                if (rule.examples.isNotEmpty()) {
                    // Builds the plural by hand: a size of 1 gives "1 example" and a size of 3
                    // gives "3 examples". A size of 0 never gets here because of the isNotEmpty
                    // check above.
                    Text(
                        text = "${rule.examples.size} example${if (rule.examples.size != 1) "s" else ""}",
                        style = MaterialTheme.typography.labelSmall,
                        color = themeColors.tertiaryText
                    )
                }
            }
        }
    }
}

/**
 * Thin wrapper used by the list items. It passes the rule and the click handler through to
 * GrammarRuleCard and leaves the modifier at its default.
 */
@Composable
private fun AnimatedGrammarRuleCard(
    rule: GrammarRuleData,
    @Suppress("UNUSED_PARAMETER") index: Int,
    onClick: () -> Unit
) {
    GrammarRuleCard(
        rule = rule,
        onClick = onClick
    )
}

/**
 * Loading view that centres the loading mascot above a 40dp progress spinner tinted with the
 * theme's progressFill color.
 */
@Composable
private fun GrammarShimmerLoading(modifier: Modifier = Modifier) {
    val themeColors = LocalBraroriaColors.current
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            MascotImage(Mascot.LOADING, Modifier.size(96.dp))
            CircularProgressIndicator(
                modifier = Modifier.size(40.dp),
                color = themeColors.progressFill,
                strokeWidth = 4.dp
            )
        }
    }
}

/**
 * Maps each category to its English label. The when is exhaustive over the enum with no else
 * branch, so adding a GrammarCategory entry stops compilation until it gets a label here.
 */
fun categoryDisplayName(category: GrammarCategory): String = when (category) {
    GrammarCategory.MUTATIONS -> "Mutations"
    GrammarCategory.VERBS -> "Verbs"
    GrammarCategory.SENTENCE_STRUCTURE -> "Sentence Structure"
    GrammarCategory.ARTICLES -> "Articles"
    GrammarCategory.PREPOSITIONS -> "Prepositions"
    GrammarCategory.ADJECTIVES -> "Adjectives"
    GrammarCategory.PRONOUNS -> "Pronouns"
    GrammarCategory.NUMBERS -> "Numbers"
    GrammarCategory.OTHER -> "Other"
}

/**
 * Names difficulty levels 1 to 5, and any other value falls back to "Level" plus the number, so 0
 * gives Level 0 and 6 gives Level 6.
 */
private fun difficultyLabel(level: Int): String = when (level) {
    1 -> "Beginner"
    2 -> "Elementary"
    3 -> "Intermediate"
    4 -> "Advanced"
    5 -> "Expert"
    else -> "Level $level"
}

/** Label of the chip that clears the category filter. */
@Composable
private fun CategoryAllLabel() {
    // Only the All labels are read from the localized string resources; the category, difficulty
    // and empty-state texts in this file are fixed English strings.
    Text(LocalStringResources.current.filterAll)
}

/** Label of the chip that clears the difficulty filter. */
@Composable
private fun DifficultyAllLabel() {
    // Reads the same filterAll string as the category row, so both All chips always show identical
    // text.
    Text(LocalStringResources.current.filterAll)
}
