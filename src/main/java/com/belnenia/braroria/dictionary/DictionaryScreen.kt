/*
 * Renders a two-way dictionary search screen whose state lives entirely in DictionaryViewModel
 * flows. The main composable collects those flows, and each user action (language toggle, typing,
 * clearing, retry, scrolling to the end, download dialog buttons) calls back into the view model,
 * whose new emissions recompose the screen. The results area shows exactly one state, chosen in
 * priority order: loading placeholder, error, empty-query prompt, no-results help, or a paged
 * result list. A download dialog is drawn over the whole screen whenever the view model asks for
 * it and has progress to show. Private helpers draw the shimmer placeholder, the auto-focused
 * search field and the language toggle buttons.
 */
package com.belnenia.braroria.dictionary

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.adamglin.phosphoricons.regular.X
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.OnReachEnd
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.model.DownloadStatus
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * When no view model is passed in, the lifecycle viewModel factory lambda supplies the default, so
 * recompositions reuse the same instance for the current owner instead of building a new one.
 */
@Composable
fun DictionaryScreen(
    navController: NavHostController,
    viewModel: DictionaryViewModel = viewModel { DictionaryViewModel() }
) {
    val themeColors = LocalBraroriaColors.current
    // collectAsState turns each view-model flow into Compose state, so any emission on any of
    // these flows recomposes this function with the new value.
    val searchQuery by viewModel.searchQuery.collectAsState()
    val selectedLanguage by viewModel.selectedLanguage.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val searchLoading by viewModel.searchLoading.collectAsState()
    val downloadProgress by viewModel.downloadProgress.collectAsState()
    val showDownloadDialog by viewModel.showDownloadDialog.collectAsState()
    val verbConjugations by viewModel.verbConjugations.collectAsState()
    val isLoadingMore by viewModel.isLoadingMore.collectAsState()
    val error by viewModel.error.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(themeColors.primaryBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // Constrain content to a maximum width
        Box(modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
            // widthIn caps the width at 1200 dp and the outer wrapContentWidth centres it; for
            // example, a 1600 dp wide window gets a 1200 dp content column with 200 dp of
            // background on each side.
            Box(modifier = Modifier.widthIn(max = 1200.dp).fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = BraroriaSpacing.m),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            horizontalAlignment = Alignment.Start
        ) {
            // Language toggle buttons
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BraroriaSpacing.m),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                verticalAlignment = Alignment.Top
            ) {
                // Both toggles take weight 1f, so they split the row evenly. Selection is judged
                // by comparing the view model's language code with "kw" or "en"; any other value
                // leaves both buttons unselected.
                LanguageToggleButton(
                    text = "Cornish",
                    isSelected = selectedLanguage == "kw",
                    onClick = { viewModel.setLanguage("kw") },
                    modifier = Modifier.weight(1f)
                )
                LanguageToggleButton(
                    text = "English",
                    isSelected = selectedLanguage == "en",
                    onClick = { viewModel.setLanguage("en") },
                    modifier = Modifier.weight(1f)
                )
            }

            // Search box
            SearchBox(
                query = searchQuery,
                onQueryChange = { query ->
                    viewModel.updateSearchQuery(query)
                    if (query.isNotBlank()) {
                        // updateSearchQuery runs first and performSearch takes no argument, so the
                        // search runs on whatever query the view model holds after that update.
                        // Every non-blank keystroke starts a search.
                        viewModel.performSearch()
                    } else {
                        // A blank query such as "   " clears the search, but the text is still
                        // stored as the query. Because it is not empty, the empty-state branch
                        // below is skipped for it.
                        viewModel.clearSearch()
                    }
                },
                placeholder = if (selectedLanguage == "kw") "Search in Cornish..." else "Search in English...",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = BraroriaSpacing.m)
            )

            // Results area
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = BraroriaSpacing.m)
            ) {
                // Branch order sets priority: loading hides any error, an error hides the empty
                // prompt and all results, and the list only appears once the query is non-empty
                // and results exist.
                when {
                    searchLoading -> {
                        DictionaryShimmerLoading()
                    }
                    // error is a delegated state property, so Kotlin cannot smart-cast it after
                    // the null check; hence the !! on the next line.
                    error != null -> {
                        ErrorDisplay(
                            error = error!!,
                            onRetry = { viewModel.retry() },
                            onDismiss = { viewModel.clearError() }
                        )
                    }
                    // This branch is reached only when no search is loading and there is no error.
                    // It gives a language-specific hint about what to type.
                    searchQuery.isEmpty() -> {
                        // Empty state - no search yet
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                imageVector = PhosphorIcons.Regular.MagnifyingGlass,
                                contentDescription = "Search icon",
                                modifier = Modifier.size(48.dp),
                                tint = themeColors.tertiaryText
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.l))
                            Text(
                                text = "Search for a word",
                                color = themeColors.secondaryText,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                            Text(
                                text = if (selectedLanguage == "kw") {
                                    "Enter a Cornish word to see its definition"
                                } else {
                                    "Enter an English word to find its Cornish translation"
                                },
                                color = themeColors.tertiaryText,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                    // This branch is reached with a non-empty query, nothing loading, no error and
                    // an empty result list. It shows the confused mascot, the query itself and a
                    // button that switches search direction.
                    searchResults.isEmpty() -> {
                        // No results state with mascot
                        Column(
                            modifier = Modifier.align(Alignment.Center),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
                        ) {
                            MascotImage(mascot = Mascot.CONFUSED, modifier = Modifier.size(96.dp))
                            Text(
                                text = "No results found",
                                color = themeColors.secondaryText,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            Text(
                                text = "No matches for \"${searchQuery}\"",
                                color = themeColors.tertiaryText,
                                textAlign = TextAlign.Center,
                                style = MaterialTheme.typography.bodyMedium
                            )
                            Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                            // Suggest switching search direction
                            val suggestionText = if (selectedLanguage == "kw") {
                                "Try searching in English instead"
                            } else {
                                "Try searching in Cornish instead"
                            }
                            // Switching goes through toggleLanguage, the same view model state
                            // that the top toggle buttons set, so the toggles and placeholder text
                            // update to match.
                            OutlinedButton(
                                onClick = {
                                    viewModel.toggleLanguage()
                                },
                                shape = RoundedCornerShape(12.dp),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = themeColors.accent
                                )
                            ) {
                                Text(suggestionText, style = MaterialTheme.typography.bodyMedium)
                            }
                            Spacer(modifier = Modifier.height(BraroriaSpacing.m))
                            Column(
                                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "Tips:",
                                    color = themeColors.secondaryText,
                                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                                )
                                Text(
                                    text = "• Check spelling",
                                    color = themeColors.tertiaryText,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = "• Try the base form of verbs",
                                    color = themeColors.tertiaryText,
                                    style = MaterialTheme.typography.bodySmall
                                )
                                Text(
                                    text = "• Search supports conjugated forms",
                                    color = themeColors.tertiaryText,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                    else -> {
                        // Results list with pagination
                        val listState = rememberLazyListState()

                        // Infinite scroll detection
                        listState.OnReachEnd(
                            threshold = 5,
                            onLoadMore = { viewModel.loadMoreResults() }
                        )

                        // listState is remembered inside this branch, so whenever another branch
                        // takes over (for example, the shimmer during a new search) it is dropped
                        // and the list restarts at the top. OnReachEnd, called just above, asks
                        // for loadMoreResults when the user nears the end, with a threshold of 5.
                        LazyColumn(
                            state = listState,
                            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(BraroriaSpacing.m)
                        ) {
                            // Items have no keys, so Compose tracks them by position.
                            // DictionaryScreenItemContent receives the whole list and returns a
                            // function that is called with the row index. The language and
                            // conjugations are passed wrapped in rememberUpdatedState, so the row
                            // content reads their latest values.
                            itemsIndexed(searchResults) { index, searchResult ->
                                DictionaryScreenItemContent(searchResults, viewModel, rememberUpdatedState(selectedLanguage), rememberUpdatedState(verbConjugations))(index)
                            }

                            // The spinner row is an extra item with a fixed key, shown after the
                            // results only while the view model reports it is loading more.
                            if (isLoadingMore) {
                                item(key = "loading-more") {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(BraroriaSpacing.m),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        CircularProgressIndicator()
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

        // Download dialog overlay
        if (showDownloadDialog && downloadProgress != null) {
            // The !! is needed because the delegated property cannot be smart-cast; the value is
            // held in a local for the dialog.
            val progress = downloadProgress!!
            DictionaryDownloadDialog(
                downloadProgress = progress,
                onDownload = { viewModel.startDownload() },
                onCancel = {
                    if (downloadProgress?.status != DownloadStatus.DOWNLOADING) {
                        viewModel.hideDownloadDialog()
                    }
                },
                onRetry = { viewModel.retry() }
            )
        }
    }
}

/**
 * Placeholder shown while a search runs: four cards with three bars each, all painted by one
 * moving diagonal gradient.
 */
@Composable
private fun DictionaryShimmerLoading(
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current

    // The outer colours are at 0.6 alpha and the middle one at 0.2, so the gradient shows as a
    // lighter band between darker edges.
    val shimmerColors = listOf(
        themeColors.cardBackground.copy(alpha = 0.6f),
        themeColors.cardBackground.copy(alpha = 0.2f),
        themeColors.cardBackground.copy(alpha = 0.6f)
    )

    val transition = rememberInfiniteTransition(label = "shimmer")
    // Moves from 0 to 1000 in 1200 ms at constant speed, then jumps back to 0 and repeats.
    val translateAnim by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer_translate"
    )

    // The gradient runs diagonally over 200 px from (t, t) to (t + 200, t + 200). With t = 500 the
    // light band sits around (600, 600). Outside that span the default clamp tiling fills with the
    // 0.6-alpha edge colour.
    val brush = Brush.linearGradient(
        colors = shimmerColors,
        start = Offset(translateAnim, translateAnim),
        end = Offset(translateAnim + 200f, translateAnim + 200f)
    )

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        horizontalAlignment = Alignment.Start
    ) {
        // Four placeholder cards stand in for the result rows.
        repeat(4) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(modifier = Modifier.padding(BraroriaSpacing.l)) {
                    // Each bar paints the same brush in its own coordinates, so the band crosses
                    // every bar at the same offset and they all shimmer together. The bar widths
                    // are 50%, 80% and 60% of the card.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .height(20.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(brush)
                    )

                    Spacer(modifier = Modifier.height(BraroriaSpacing.s))

                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.8f)
                            .height(16.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(brush)
                    )

                    Spacer(modifier = Modifier.height(BraroriaSpacing.xs))

                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.6f)
                            .height(16.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(brush)
                    )
                }
            }
        }
    }
}

/**
 * Single-line search field that asks for focus when it first appears and shows a clear button
 * whenever there is text.
 */
@Composable
private fun SearchBox(
    query: String,
    onQueryChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current

    // remember keeps one FocusRequester across recompositions, which the focusRequester modifier
    // below needs in order to attach to the field.
    val focusRequester = remember { FocusRequester() }

    // The Unit key runs this once each time SearchBox enters composition, not on every keystroke.
    LaunchedEffect(Unit) {
        // Automatically focus the text field when the screen loads.
        try {
            // requestFocus throws if the requester is not yet attached to a focusable node. Any
            // throwable is swallowed, so in that case the field simply starts unfocused.
            focusRequester.requestFocus()
        } catch (_: Throwable) {
            // Ignore if focus can't be requested programmatically in this environment
        }
    }

    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier.focusRequester(focusRequester),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = themeColors.secondaryText.copy(alpha = 0.5f),
            unfocusedBorderColor = themeColors.secondaryBackground,
            focusedContainerColor = themeColors.cardBackground,
            unfocusedContainerColor = themeColors.cardBackground
        ),
        placeholder = { Text(placeholder) },
        leadingIcon = {
            Icon(
                imageVector = PhosphorIcons.Regular.MagnifyingGlass,
                contentDescription = "Search",
                tint = themeColors.secondaryText
            )
        },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Clearing reuses onQueryChange with an empty string, so in DictionaryScreen it
                // takes the clearSearch path, not a search.
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(
                        imageVector = PhosphorIcons.Regular.X,
                        contentDescription = "Clear search",
                        tint = themeColors.secondaryText
                    )
                }
            }
        },
        singleLine = true
    )
}

/**
 * Full-width-share button whose colours, elevation and font weight mark whether its language is
 * the current one.
 */
@Composable
private fun LanguageToggleButton(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    Button(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isSelected) themeColors.progressFill else themeColors.secondaryBackground,
            contentColor = if (isSelected) {
                // On the selected progressFill background, dark themes use the primary background
                // colour for text and light themes use the primary text colour.
                if (themeColors.isDark) themeColors.primaryBackground else themeColors.primaryText
            } else themeColors.secondaryText
        ),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = if (isSelected) 2.dp else 0.dp)
    ) {
        // The selected button is bold with a 2 dp elevation; the unselected one uses normal
        // weight, no elevation and secondary colours.
        Text(
            text = text,
            modifier = Modifier.padding(vertical = BraroriaSpacing.xs),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
