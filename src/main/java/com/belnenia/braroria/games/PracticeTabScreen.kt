/*
 * Builds the practice tab: a centred, width-capped grid that shows a daily challenge banner, a
 * heading and one square card for each entry of gameCards. A card click goes through
 * handleGameClick, which either passes the screen straight to onGameSelected or, for screens in
 * difficultyEnabledGames, stores it in pendingGame so that a GameDifficultyDialog appears. That
 * dialog shows the game's name from getGameDisplayName and, on confirm, clears pendingGame and
 * passes the screen and the chosen difficulty to onGameWithDifficultySelected. The banner and the
 * cards give the same press feedback: each feeds its Card's interaction source into a short scale
 * animation.
 */
package com.belnenia.braroria.games

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowsClockwise
import com.adamglin.phosphoricons.regular.Book
import com.adamglin.phosphoricons.regular.Cards
import com.adamglin.phosphoricons.regular.Checkerboard
import com.adamglin.phosphoricons.regular.Clock
import com.adamglin.phosphoricons.regular.CursorText
import com.adamglin.phosphoricons.regular.Headphones
import com.adamglin.phosphoricons.regular.Image
import com.adamglin.phosphoricons.regular.Lightning
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.adamglin.phosphoricons.regular.MapPin
import com.adamglin.phosphoricons.regular.MapTrifold
import com.adamglin.phosphoricons.regular.Quotes
import com.adamglin.phosphoricons.regular.Shuffle
import com.adamglin.phosphoricons.regular.SquaresFour
import com.adamglin.phosphoricons.regular.Target
import com.adamglin.phosphoricons.regular.TextAUnderline
import com.adamglin.phosphoricons.regular.TextAa
import com.belnenia.braroria.games.components.GameDifficultyDialog
import model.game.MiniGameDifficulty
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import unnamed.BraroriaScreen

/** One card of the games grid: the screen it opens, its title, a short label and its icon. */
private data class GameCardItem(
    val screen: BraroriaScreen,
    val title: String,
    val statsLabel: String,
    val icon: ImageVector,
)

/**
 * Grid order follows this list. Each screen must appear only once, because its name is the lazy
 * item key and a lazy grid rejects duplicate keys. Titles hold a newline to split the card label
 * over two lines, while getGameDisplayName gives the one-line form. FlashcardSprint and
 * VerbConjugationGame are not in difficultyEnabledGames, so they open directly without a dialog.
 */
private val gameCards = listOf(
    GameCardItem(BraroriaScreen.WordScramble, "Word\nScramble", "Unscramble letters", PhosphorIcons.Regular.Shuffle),
    GameCardItem(BraroriaScreen.FlashcardSprint, "Flashcard\nSprint", "Rapid review", PhosphorIcons.Regular.Lightning),
    GameCardItem(BraroriaScreen.VerbConjugationGame, "Verb\nConjugation", "Practice verbs", PhosphorIcons.Regular.ArrowsClockwise),
    // Additional games
    GameCardItem(BraroriaScreen.Hangman, "Hangman", "Guess the word", PhosphorIcons.Regular.TextAUnderline),
    GameCardItem(BraroriaScreen.DictionaryPractice, "Dictionary\nPractice", "Vocabulary drills", PhosphorIcons.Regular.Book),
    GameCardItem(BraroriaScreen.GuessTheWord, "Guess the\nWord", "Wordle-style", PhosphorIcons.Regular.SquaresFour),
    GameCardItem(BraroriaScreen.SentenceBuilder, "Sentence\nBuilder", "Build sentences", PhosphorIcons.Regular.Quotes),
    GameCardItem(BraroriaScreen.CrosswordPuzzle, "Crossword\nPuzzle", "Vocabulary crosswords", PhosphorIcons.Regular.Checkerboard),
    GameCardItem(BraroriaScreen.WordSearch, "Word\nSearch", "Find hidden words", PhosphorIcons.Regular.MagnifyingGlass),
    GameCardItem(BraroriaScreen.PictureMatch, "Picture\nMatch", "Match images to words", PhosphorIcons.Regular.Image),
    GameCardItem(BraroriaScreen.SpellingBee, "Spelling\nBee", "Test your spelling", PhosphorIcons.Regular.TextAa),
    GameCardItem(BraroriaScreen.ListeningChallenge, "Listening\nChallenge", "Listen and identify", PhosphorIcons.Regular.Headphones),
    GameCardItem(BraroriaScreen.FillInBlank, "Fill in\nthe Blank", "Complete sentences", PhosphorIcons.Regular.CursorText),
    GameCardItem(BraroriaScreen.MatchingPairs, "Matching\nPairs", "Pair translations", PhosphorIcons.Regular.Cards),
    // Place name games
    GameCardItem(BraroriaScreen.LocateThePlace, "Locate\nthe Place", "Find places on map", PhosphorIcons.Regular.MapPin),
    GameCardItem(BraroriaScreen.NameThatPlace, "Name That\nPlace", "Identify place names", PhosphorIcons.Regular.MapTrifold),
)

/**
 * Set of games that support difficulty selection.
 */
val difficultyEnabledGames = setOf(
    // Classic vocabulary games
    BraroriaScreen.WordScramble,
    BraroriaScreen.Hangman,
    BraroriaScreen.SentenceBuilder,
    BraroriaScreen.CrosswordPuzzle,
    BraroriaScreen.WordSearch,
    BraroriaScreen.PictureMatch,
    BraroriaScreen.GuessTheWord,
    BraroriaScreen.FillInBlank,
    BraroriaScreen.MatchingPairs,
    BraroriaScreen.ListeningChallenge,
    BraroriaScreen.SpellingBee,
    // Place name games
    BraroriaScreen.LocateThePlace,
    BraroriaScreen.NameThatPlace,
)

/**
 * Get the display name for a game screen.
 */
fun getGameDisplayName(screen: BraroriaScreen): String = when (screen) {
    // These thirteen branches match difficultyEnabledGames one to one. Since only those screens
    // reach the difficulty dialog, the dialog always gets a spelled-out name here rather than the
    // name-property fallback used for any other screen.
    BraroriaScreen.WordScramble -> "Word Scramble"
    BraroriaScreen.Hangman -> "Hangman"
    BraroriaScreen.SentenceBuilder -> "Sentence Builder"
    BraroriaScreen.CrosswordPuzzle -> "Crossword Puzzle"
    BraroriaScreen.WordSearch -> "Word Search"
    BraroriaScreen.PictureMatch -> "Picture Match"
    BraroriaScreen.GuessTheWord -> "Guess the Word"
    BraroriaScreen.FillInBlank -> "Fill in the Blank"
    BraroriaScreen.MatchingPairs -> "Matching Pairs"
    BraroriaScreen.ListeningChallenge -> "Listening Challenge"
    BraroriaScreen.SpellingBee -> "Spelling Bee"
    BraroriaScreen.LocateThePlace -> "Locate the Place"
    BraroriaScreen.NameThatPlace -> "Name That Place"
    else -> screen.name
}

/**
 * Practice tab with daily challenge banner and game cards.
 */
@Composable
fun PracticeTabScreen(
    onGameSelected: (BraroriaScreen) -> Unit,
    onGameWithDifficultySelected: (BraroriaScreen, MiniGameDifficulty) -> Unit = { screen, _ -> onGameSelected(screen) },
    modifier: Modifier = Modifier,
) {
    // Read once per composition and passed down to DailyChallengeBanner; GameCard reads the same
    // composition local itself.
    val themeColors = LocalBraroriaColors.current

    // State for difficulty selection dialog
    var pendingGame by remember { mutableStateOf<BraroriaScreen?>(null) }

    // Only screens in difficultyEnabledGames go through the dialog; every other card calls
    // onGameSelected at once. When the default onGameWithDifficultySelected is kept, the chosen
    // difficulty is dropped and the result matches a direct onGameSelected call.
    val handleGameClick: (BraroriaScreen) -> Unit = { screen ->
        if (screen in difficultyEnabledGames) {
            // A non-null pendingGame is what makes the dialog below compose. Clicking another card
            // while it is showing would replace the game it refers to.
            pendingGame = screen
        } else {
            // Screens without difficulty support, for example FlashcardSprint, skip the dialog
            // entirely.
            onGameSelected(screen)
        }
    }

    // Show difficulty dialog if a game is pending
    pendingGame?.let { screen ->
        GameDifficultyDialog(
            gameName = getGameDisplayName(screen),
            onDismiss = { pendingGame = null },
            onConfirm = { difficulty ->
                pendingGame = null
                onGameWithDifficultySelected(screen, difficulty)
            },
        )
    }

    // Filling the width and then wrapping content centred horizontally keeps the capped inner box
    // in the middle when the window is wider than 1200 dp.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally),
        contentAlignment = Alignment.TopStart,
    ) {
        // Takes the full width up to 1200 dp, so on wide screens the grid stops growing and the
        // outer box centres it.
        Box(modifier = Modifier.widthIn(max = 1200.dp).fillMaxWidth()) {
            // Adaptive(160.dp) fits as many columns of at least 160 dp as the width allows.
            // Ignoring padding and spacing, a 400 dp grid gets two columns (400 / 160 = 2.5,
            // rounded down), and the 1200 dp cap allows at most seven. The caller's modifier is
            // applied here, not to the outer boxes.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(160.dp),
                modifier = modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = themeColors.screenBackgroundGradient,
                        )
                    ),
                contentPadding = PaddingValues(BraroriaSpacing.m),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            ) {
                // Daily Challenge Banner (spans full width)
                item(key = "daily-challenge", span = { GridItemSpan(maxLineSpan) }) {
                    // Always goes through onGameSelected with DailyChallenge; it never offers a
                    // difficulty choice.
                    DailyChallengeBanner(
                        themeColors = themeColors,
                        onClick = { onGameSelected(BraroriaScreen.DailyChallenge) },
                    )
                }

                // Games Heading
                item(key = "games-heading", span = { GridItemSpan(maxLineSpan) }) {
                    // Like the banner, this heading spans maxLineSpan so it takes a whole row
                    // whatever the column count.
                    Text(
                        text = "Games",
                        style = MaterialTheme.typography.headlineMedium,
                        color = themeColors.primaryText,
                    )
                }

                // Game Cards
                itemsIndexed(gameCards, key = { _, item -> item.screen.name }) { _, item ->
                    GameCard(
                        title = item.title,
                        statsLabel = item.statsLabel,
                        icon = item.icon,
                        onClick = { handleGameClick(item.screen) },
                    )
                }
            }
        }
    }
}

/**
 * Full-width, 130 dp banner card that shrinks slightly while pressed and calls onClick when
 * tapped. In a dark theme it uses the card background with theme text colours; otherwise it uses
 * the accent colour with white text and icons.
 */
@Composable
private fun DailyChallengeBanner(
    themeColors: BraroriaColorScheme,
    onClick: () -> Unit,
) {
    // Remembered so the same source survives recomposition; a fresh one each time would lose the
    // pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    // Reports pressed only because the same source is handed to the Card below; without that the
    // Card would track presses on its own source and this would stay false.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Animates to 0.98 while pressed and back to 1.0 over 100 ms; on the 130 dp banner, 0.98 is
    // about 2.6 dp shorter.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1.0f,
        animationSpec = tween(durationMillis = 100),
    )

    // Scale is applied after the size modifiers and only changes drawing, so the banner keeps its
    // layout size and nearby grid items do not move while it shrinks.
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(130.dp)
            .scale(scale),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (themeColors.isDark) themeColors.cardBackground else themeColors.accent,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
        interactionSource = interactionSource,
    ) {
        // SpaceBetween puts the text column at the start and the target icon at the end.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.xl),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Stacks the title, the summary line and the reset-time row.
            Column(
                verticalArrangement = Arrangement.Center,
            ) {
                // The title is white on the light-theme accent background and uses primaryText in
                // dark mode.
                Text(
                    text = "Daily Challenge",
                    style = MaterialTheme.typography.titleLarge,
                    color = if (themeColors.isDark) themeColors.primaryText else Color.White,
                )
                // The same xs gap separates each of the three rows in the column.
                Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
                // The summary line uses white at 0.9 alpha in light mode, so it reads slightly
                // softer than the title.
                Text(
                    text = "9 challenges • 5 word scrambles",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (themeColors.isDark) themeColors.secondaryText else Color.White.copy(alpha = 0.9f),
                )
                // Gap before the reset-time row.
                Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
                // Clock icon and reset text share themeColors.warning so they read as one unit.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Marked decorative with a null contentDescription; the text beside it carries
                    // the meaning.
                    Icon(
                        imageVector = PhosphorIcons.Regular.Clock,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = themeColors.warning,
                    )
                    // Keeps the 14 dp clock icon from touching its label.
                    Spacer(modifier = Modifier.width(BraroriaSpacing.xs))
                    // Fixed text; nothing in this composable computes the remaining time.
                    Text(
                        text = "Resets in 8h 23m",
                        style = MaterialTheme.typography.bodySmall,
                        color = themeColors.warning,
                    )
                }
            }

            // Decorative 48 dp icon at the banner's trailing edge, tinted to match the title for
            // the theme.
            Icon(
                imageVector = PhosphorIcons.Regular.Target,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = if (themeColors.isDark) themeColors.primaryText else Color.White,
            )
        }
    }
}

/**
 * Square game card with icon, title and stats label.
 */
@Composable
private fun GameCard(
    title: String,
    statsLabel: String,
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // GameCard reads the theme itself, unlike DailyChallengeBanner, which receives it as a
    // parameter.
    val themeColors = LocalBraroriaColors.current
    // Same pattern as the banner: this source must also be passed to the Card so press state is
    // observed.
    val interactionSource = remember { MutableInteractionSource() }
    // True only while the Card's own source reports a press.
    val isPressed by interactionSource.collectIsPressedAsState()

    // Same 0.98 scale and 100 ms timing as the banner, so both kinds of card react alike.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.98f else 1.0f,
        animationSpec = tween(durationMillis = 100),
    )

    // aspectRatio(1f) makes the height equal to the column width, so a 180 dp column gives a 180
    // dp square. The scale runs after sizing and does not change layout.
    Card(
        onClick = onClick,
        modifier = modifier
            .aspectRatio(1f) // Square card
            .scale(scale),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(
            containerColor = themeColors.cardBackground,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        interactionSource = interactionSource,
    ) {
        // Centres the icon, the title and the label both ways within the padded square.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.l),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Large Icon (Phosphor)
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier.size(64.dp),
                tint = if (themeColors.isDark) themeColors.primaryText else themeColors.accent,
            )

            // Small gap between the 64 dp icon and the title. The icon's contentDescription is the
            // title, newline included.
            Spacer(modifier = Modifier.height(BraroriaSpacing.s))

            // Game Title
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                color = themeColors.primaryText,
                fontWeight = FontWeight.Bold,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )

            // Smaller xs gap ties the short label closer to the title than the title is to the
            // icon.
            Spacer(modifier = Modifier.height(BraroriaSpacing.xs))

            // Stats
            Text(
                text = statsLabel,
                style = MaterialTheme.typography.bodySmall,
                color = themeColors.secondaryText,
                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
            )
        }
    }
}
