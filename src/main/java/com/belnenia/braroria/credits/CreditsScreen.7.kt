/*
 * Builds a credits page as a Compose Scaffold: a back-button top bar over a lazily scrolled list
 * of credit cards, each pairing a localized title with a fixed role string. One remembered
 * HazeState goes to both the top bar and the list, which registers itself as that state's haze
 * source. The list's padding is worked out from the Scaffold's inner padding and the app's bottom
 * inset. A private composable draws three grey placeholder cards for the loading state.
 */
package com.belnenia.braroria.credits

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import resources.BraroriaColorScheme
import resources.BraroriaSpacing

@Composable
fun CreditsScreen(navController: NavController = rememberNavController()) {
    // The app value supplies the density and bottom inset that the list's bottom padding needs.
    val app = LocalApp.current
    val themeColors = LocalTheme.current.colors
    val textStrings = LocalStrings.current.text

    // remember keeps one HazeState across recompositions; a fresh one each time would leave the
    // list and the top bar holding different states.
    val hazeState = remember { HazeState() }

    // Everything inside, the top bar included, is composed within the icon provider returned by
    // getBraroriaIconProvider().
    ProvideIcons(getBraroriaIconProvider()) {
        // Bottom padding turns the pixel inset into dp through app.density; at density 2.0 an
        // inset of 48 px becomes 24 dp, plus BraroriaSpacing.S. Top padding is the bar's height
        // plus BraroriaSpacing.XXS.
        Scaffold(
            topBar = { TopAppBarBackButton(hazeState, themeColors, textStrings, navController) },
            containerColor = themeColors.background
        ) { innerPadding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .hazeSource(state = hazeState),
                contentPadding = PaddingValues(
                    start = BraroriaSpacing.M,
                    end = BraroriaSpacing.M,
                    top = innerPadding.calculateTopPadding() + BraroriaSpacing.XXS,
                    bottom = with(app.density) { app.insets.bottom.toDp() } + BraroriaSpacing.S
                ),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.XS)
            ) {
                // This leading spacer stacks with the XS gap that spacedBy puts between every pair
                // of items.
                item { Spacer(modifier = Modifier.height(BraroriaSpacing.XL)) }

                // Only the titles come from localized strings; the role text is a literal and
                // shows the same in every language.
                item {
                    CreditsItem(
                        title = textStrings.projectCreator,
                        role = "Robin Example"
                    )
                }

                item {
                    CreditsItem(
                        title = textStrings.supabaseHosting,
                        role = "Supabase"
                    )
                }

                item {
                    CreditsItem(
                        title = textStrings.uiIllustrations,
                        role = "unDraw"
                    )
                }

                // The trailing XXXL spacer lets the last card scroll well clear of the bottom
                // edge.
                item { Spacer(modifier = Modifier.height(BraroriaSpacing.XXXL)) }
            }
        }
    }
}

/** Placeholder cards with grey text bars shown while the credits load. */
@Composable
private fun CreditsShimmerLoading() {
    val themeColors: BraroriaColorScheme = LocalTheme.current.colors

    LazyColumn {
        // Always three identical placeholder cards, whatever is being loaded.
        items(3) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(BraroriaSpacing.M),
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
                ) {
                    // clip comes before background so the grey fill takes the rounded 4 dp
                    // corners; in the reverse order the corners would stay square. The bar widths
                    // of 0.6, 0.8 and 0.7 are fractions of the width left inside the card's M
                    // padding.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.6f)
                            .height(24.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(themeColors.secondaryBackground)
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.8f)
                            .height(16.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(themeColors.secondaryBackground)
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.7f)
                            .height(16.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(themeColors.secondaryBackground)
                    )
                }
            }
        }
    }
}
