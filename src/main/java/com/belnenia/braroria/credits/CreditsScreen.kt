package com.belnenia.braroria.credits

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Medal
import com.belnenia.braroria.components.ErrorDisplay
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors

@Composable
fun CreditsScreen(
    navController: NavHostController,
    viewModel: CreditsViewModel = viewModel(
        factory = viewModelFactory {
            // The initializer runs only when no CreditsViewModel exists yet for the current
            // ViewModelStoreOwner. Recompositions reuse the stored instance, and this is the
            // CreationExtras.
            initializer { creditsViewModel(this) }
        }
    )
) {
    val colors = LocalBraroriaColors.current
    // Each new uiState emission triggers a recomposition, which picks the branch again.
    val state by viewModel.uiState.collectAsState()
    // Get current language
    val currentLanguage = Locale.current.language
    // Locale.current.language gives only the language code, so any region is dropped and every
    // Cornish-region variant counts as Kernewek. Lowercasing keeps the comparison
    // case-insensitive.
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
            // widthIn comes before fillMaxWidth, so the content fills the width only up to 1200dp.
            // Wider screens leave margins, and the parent's wrapContentWidth centres the box
            // between them.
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
                    // The branch order sets priority: loading hides any error, and an error hides
                    // the empty state. An error therefore shows only once isLoading is false.
                    if (state.isLoading) {
                        // Show shimmer loading state
                        CreditsShimmerLoading()
                    } else if (state.error != null) {
                        // The !! is needed because state is a delegated local, and Kotlin cannot
                        // smart-cast state.error after the null check above.
                        ErrorDisplay(
                            errorMessage = state.error!!,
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
                            // The empty state appears only when loading has finished, no error is
                            // set and sections is empty.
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
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(vertical = BraroriaSpacing.m),
                            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
                        ) {
                            // Passing the LazyListScope lets creditsContent add items straight
                            // into this list.
                            creditsContent(
                                state = state,
                                viewModel = viewModel,
                                isKernewek = isKernewek,
                                scope = this
                            )
                        }
                    }
                }
            }
        }
    }
}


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
        // With no icon, the spacer is skipped too, so the title starts flush with no gap.
        if (icon != null) {
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(20.dp),
                tint = colors.accent2
            )
            Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
        }
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = FontWeight.Bold
            ),
            color = colors.mainText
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
    Surface(
        modifier = modifier,
        color = colors.hoverBackground,
        shape = RoundedCornerShape(BraroriaSpacing.shape.small)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.s, vertical = BraroriaSpacing.xs)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = ariaLabel,
                modifier = Modifier.size(12.dp),
                tint = colors.mainText
            )
            Spacer(modifier = Modifier.width(BraroriaSpacing.xxs))
            Text(
                text = text,
                style = MaterialTheme.typography.bodySmall.copy(
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium
                ),
                color = colors.mainText
            )
        }
    }
}

// Helper function to map system locale to database language string
private fun mapLocaleToLanguage(language: String): String {
    // Full tags such as "en-gb" or "kw-gb" are accepted besides bare codes. Any language not
    // listed falls back to English rather than failing.
    return when (language.lowercase()) {
        "en", "en-us", "en-gb" -> "English"
        "kw", "kw-gb" -> "Kernewek"
        else -> "English" // Default to English
    }
}
