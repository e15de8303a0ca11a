package com.belnenia.braroria.credits

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.belnenia.braroria.model.PublishedCreditSection
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

/**
 * This is a fixed placeholder of three cards, each with a title bar and two item rows. It does not
 * depend on how many sections are actually loading.
 */
@Composable
private fun CreditsShimmerLoading() {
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
                                        themeColors.separator.copy(alpha = 0.3f),
                                        themeColors.separator.copy(alpha = 0.6f),
                                        themeColors.separator.copy(alpha = 0.3f)
                                    )
                                )
                            )
                    )
                    
                    // Item shimmers
                    repeat(2) {
                        Column(
                            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.XXS)
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(0.4f)
                                    .height(20.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(
                                        brush = Brush.linearGradient(
                                            colors = listOf(
                                                themeColors.separator.copy(alpha = 0.3f),
                                                themeColors.separator.copy(alpha = 0.6f),
                                                themeColors.separator.copy(alpha = 0.3f)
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
                                                themeColors.separator.copy(alpha = 0.3f),
                                                themeColors.separator.copy(alpha = 0.6f),
                                                themeColors.separator.copy(alpha = 0.3f)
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
 * The factory builds CreditsViewModel with no arguments.
 */
private val creditsViewModelFactory = viewModelFactory {
    initializer { CreditsViewModel() }
}

/**
 * The key is the section id and the index is ignored, so each section keeps its item state when
 * the list reorders. LazyColumn rejects duplicate keys, so two sections with the same id would
 * throw.
 */
private fun sectionKey(index: Int, section: PublishedCreditSection): Any = section.id

private fun LazyListScope.creditsSectionItems(
    state: State<CreditsUiState>,
    viewModel: CreditsViewModel,
    isKernewek: Boolean
) {
    // The sections list is read from state.value when this scope's content is built. Every row
    // also gets the whole state object rather than only its own section.
    itemsIndexed(
        items = state.value.sections,
        key = { index, section -> sectionKey(index, section) }
    ) { index, section ->
        creditSectionItem(
            index = index,
            section = section,
            viewModel = viewModel,
            isKernewek = isKernewek,
            state = state
        )
    }
}

// Turns the expand indicator a quarter turn while the section is open
private fun GraphicsLayerScope.expandIconRotation(isExpanded: Boolean) {
    rotationZ = if (isExpanded) 90f else 0f
}

/**
 * As an AnimatedVisibilityScope extension, this can only be called inside AnimatedVisibility
 * content.
 */
@Composable
private fun AnimatedVisibilityScope.sectionCardContent(
    section: PublishedCreditSection,
    themeColors: BraroriaColorScheme,
    isKernewek: Boolean
) {
    // Top padding is left at zero, so the content sits directly under whatever precedes it in the
    // card.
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
        // An empty section still shows a line of text, so opening it never leaves an empty card.
        if (section.items.isEmpty()) {
            Text(
                text = "No items yet",
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.tertiaryText,
                fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                modifier = Modifier.padding(vertical = BraroriaSpacing.S)
            )
        } else {
            // Items are composed in a plain loop, not lazily. An open section builds all of its
            // rows at once, however many there are.
            section.items.forEach { item ->
                CreditItemRow(item = item, isKernewek = isKernewek)
            }
        }
    }
}
