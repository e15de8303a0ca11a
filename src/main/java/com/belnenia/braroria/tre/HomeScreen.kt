/*
 * Builds the home tab as one LazyColumn whose sections appear or hide depending on which data has
 * loaded. Shared data is collected from BraroriaViewModel, while the checklist and class joining
 * come from a HomeViewModel made per user id. One effect keyed on that id starts every load. Two
 * local flags drive the quick-game difficulty dialog and the join-class dialog. Every navigation
 * leaves through the callback parameters.
 */
package com.belnenia.braroria.tre

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.browse.components.CourseCard
import com.belnenia.braroria.classes.JoinClassDialog
import com.belnenia.braroria.components.OnboardingChecklistCard
import com.belnenia.braroria.games.components.GameDifficultyDialog
import com.belnenia.braroria.model.ActiveCourseItem
import com.belnenia.braroria.model.MilestoneId
import com.belnenia.braroria.streak.DailyGoalCard
import com.belnenia.braroria.streak.StreakDisplayCard
import com.belnenia.braroria.streak.WeeklyProgressCard
import model.RecommendationItem
import model.game.MiniGameDifficulty
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import tre.KartenGwari
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel
import utils.getScreenTitle

/**
 * The Tre (home) tab: streak, daily goal and week, the getting-started checklist, the courses in
 * progress and the recommended ones, quick links to practice, and joining a class by code.
 */
@Composable
fun HomeScreen(
    navigateTo: (BraroriaScreen) -> Unit,
    startGame: (BraroriaScreen, MiniGameDifficulty) -> Unit,
    openCourse: (String) -> Unit,
    openClass: (String) -> Unit,
    onOpenLessons: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: BraroriaViewModel,
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val state by viewModel.uiState.collectAsState()
    // Each flow is collected as its own state; the nullable ones (streak, goal, week,
    // recommendations) keep their sections hidden or zeroed until a fetch fills them.
    val streak by viewModel.streakData.collectAsState()
    val dailyGoal by viewModel.dailyGoal.collectAsState()
    val weeklyProgress by viewModel.weeklyProgress.collectAsState()
    val activeCourses by viewModel.activeCourses.collectAsState()
    val recommendedCourses by viewModel.recommendedCourses.collectAsState()
    val recommendations by viewModel.recommendations.collectAsState()

    // Empty before a user is known, so a first HomeViewModel may be built for "" and replaced once
    // the real id arrives.
    val userId = state.user?.id.orEmpty()
    // Keyed on userId, so a different user gets a fresh HomeViewModel, with checklist, loading
    // flag and join error all starting empty.
    val homeViewModel = remember(userId) { HomeViewModel(userId) }
    val checklist by homeViewModel.checklist.collectAsState()
    val isJoining by homeViewModel.isJoining.collectAsState()
    val joinError by homeViewModel.joinError.collectAsState()

    var showJoinDialog by remember { mutableStateOf(false) }
    // Non-null while the difficulty dialog is open for that game; null closes it.
    var quickGame by remember { mutableStateOf<BraroriaScreen?>(null) }

    // Loads directly: a refreshHomeData() signal sent before the main screen collects it is lost.
    LaunchedEffect(userId) {
        viewModel.fetchStreakData()
        viewModel.fetchDailyGoal()
        viewModel.fetchWeeklyProgress()
        viewModel.fetchActiveCourses()
        viewModel.fetchRecommendedCourses()
        viewModel.fetchRecommendations()
        homeViewModel.loadChecklist()
    }

    // Read here rather than inside the list builder, so each change reaches the list.
    val goal = dailyGoal
    val week = weeklyProgress
    // Null both before the checklist loads (or when its load fails) and when the server marks it
    // to hide; either way the card is left out.
    val shownChecklist = checklist?.takeIf { !it.shouldHide }
    val active = activeCourses
    // Recommended courses already in progress are dropped: with active A and B and recommended B
    // and C, only C is listed.
    val activeIds = active.map { it.id }.toSet()
    val recommended = recommendedCourses.filter { it.id !in activeIds }
    // A null response, before loading or after a failed load, becomes an empty list.
    val suggestions = recommendations?.recommendations.orEmpty()

    // The Box spans the width and centres the list, which is capped at 1200dp.
    Box(modifier = modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        LazyColumn(
            modifier = Modifier.widthIn(max = 1200.dp).fillMaxSize(),
            contentPadding = PaddingValues(BraroriaSpacing.l),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.l)
        ) {
            item {
                // Always shown; missing streak data shows 0 days and 0 freezes.
                StreakDisplayCard(currentStreak = streak?.currentStreak ?: 0, freezeCount = streak?.freezeCount ?: 0)
            }
            // The goal and week cards are added only once their data is non-null.
            goal?.let { item { DailyGoalCard(dailyGoal = it) } }
            week?.let { item { WeeklyProgressCard(weeklyProgress = it) } }
            shownChecklist?.let { list ->
                item {
                    // Dismissing sends the request through HomeViewModel, which replaces the
                    // checklist with the server's answer, so hiding depends on what comes back.
                    OnboardingChecklistCard(
                        checklistState = list,
                        onDismiss = { homeViewModel.dismissChecklist() },
                        onItemClick = { id ->
                            // Each milestone opens the place where it is done; the server marks it.
                            when (MilestoneId.fromId(id)) {
                                MilestoneId.FIRST_LESSON, MilestoneId.FIRST_STREAK -> onOpenLessons()
                                MilestoneId.FIRST_MINIGAME -> navigateTo(BraroriaScreen.Practice)
                                MilestoneId.SET_DAILY_GOAL -> navigateTo(BraroriaScreen.SettingsAccount)
                                MilestoneId.PROFILE_PHOTO -> navigateTo(BraroriaScreen.Account)
                                // Account creation and any id that fromId cannot map do nothing on
                                // tap.
                                MilestoneId.CREATE_ACCOUNT, null -> {}
                            }
                        }
                    )
                }
            }

            item { SectionTitle(strings.continueLearning) }
            // With no course in progress, the section shows only a button that opens the lessons.
            if (active.isEmpty()) {
                item {
                    Button(
                        onClick = onOpenLessons,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionButtonBackground,
                            contentColor = colors.actionButtonContent
                        ),
                        shape = RoundedCornerShape(12.dp)
                    ) { Text(strings.browseCourses) }
                }
            }
            // The "active-", "suggestion-" and "rec-" key prefixes keep keys distinct when the
            // same id appears in two sections; LazyColumn rejects duplicate keys.
            items(active, key = { "active-${it.id}" }) { course ->
                ActiveCourseCard(course = course, onClick = { openCourse(course.id) })
            }

            // The heading appears if either list has entries; suggestions are listed before
            // recommended courses.
            if (recommended.isNotEmpty() || suggestions.isNotEmpty()) {
                item { SectionTitle(strings.recommendedForYou) }
                items(suggestions, key = { "suggestion-${it.id}" }) { suggestion ->
                    SuggestionCard(suggestion, onClick = { openCourse(suggestion.courseId) })
                }
                items(recommended, key = { "rec-${it.id}" }) { course ->
                    CourseCard(course = course, onClick = { openCourse(course.id) })
                }
            }

            item { SectionTitle(strings.practice) }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
                    KartenGwari(skrin = BraroriaScreen.DailyChallenge, enabled = true, onClick = { navigateTo(BraroriaScreen.DailyChallenge) })
                    // Word Scramble opens the difficulty dialog first; the other three navigate
                    // straight away.
                    KartenGwari(skrin = BraroriaScreen.WordScramble, enabled = true, onClick = { quickGame = BraroriaScreen.WordScramble })
                    KartenGwari(skrin = BraroriaScreen.Dictionary, enabled = true, onClick = { navigateTo(BraroriaScreen.Dictionary) })
                    KartenGwari(skrin = BraroriaScreen.Grammar, enabled = true, onClick = { navigateTo(BraroriaScreen.Grammar) })
                }
            }
            item {
                // Only opens the dialog; the join itself happens in the dialog's onJoin.
                OutlinedButton(onClick = { showJoinDialog = true }, shape = RoundedCornerShape(12.dp)) {
                    Text(strings.joinClass, color = colors.primaryText)
                }
            }
        }
    }

    // Drawn over the list while a game is chosen; confirming clears the choice before starting the
    // game, so the dialog closes whatever startGame does.
    quickGame?.let { game ->
        GameDifficultyDialog(
            gameName = getScreenTitle(game),
            onDismiss = { quickGame = null },
            onConfirm = { difficulty ->
                quickGame = null
                startGame(game, difficulty)
            }
        )
    }

    // Dismissing also clears the join error, so reopening starts clean. On a successful join the
    // dialog closes and the class opens; on failure it stays open showing joinError, with
    // isJoining covering the wait.
    if (showJoinDialog) {
        JoinClassDialog(
            onDismiss = {
                showJoinDialog = false
                homeViewModel.clearJoinError()
            },
            onJoin = { code ->
                homeViewModel.joinClass(code) { classId ->
                    showJoinDialog = false
                    openClass(classId)
                }
            },
            isLoading = isJoining,
            error = joinError
        )
    }
}

/**
 * Bold titleLarge heading in the primary text colour, shared by every section.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.Bold,
        color = LocalBraroriaColors.current.primaryText
    )
}

/**
 * A whole-card click target showing the suggestion title and, when present, its reason.
 */
@Composable
private fun SuggestionCard(suggestion: RecommendationItem, onClick: () -> Unit) {
    val colors = LocalBraroriaColors.current
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground, contentColor = colors.cardContentColor)
    ) {
        Column(modifier = Modifier.padding(BraroriaSpacing.l)) {
            Text(suggestion.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = colors.primaryText)
            suggestion.reason?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = colors.secondaryText) }
        }
    }
}

@Composable
private fun ActiveCourseCard(course: ActiveCourseItem, onClick: () -> Unit) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // An open session wins over progress: 0.4 progress with a session gives Resume, 0.4 without
    // one gives Continue, and 0 gives Begin.
    val mode = when {
        course.hasActiveSession -> CourseCardMode.RESUME
        course.progress > 0f -> CourseCardMode.CONTINUE
        else -> CourseCardMode.BEGIN
    }
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground, contentColor = colors.cardContentColor)
    ) {
        Column(modifier = Modifier.padding(BraroriaSpacing.l), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
            Text(course.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, color = colors.primaryText)
            course.currentLessonName?.let {
                Text(it, style = MaterialTheme.typography.bodyMedium, color = colors.secondaryText)
            }
            // Clamped to the indicator's range, so 1.3 draws a full bar and -0.1 an empty one.
            LinearProgressIndicator(
                progress = { course.progress.coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth(),
                color = colors.progressFill,
                trackColor = colors.progressTrack
            )
            // The action label follows the mode chosen above.
            Text(
                text = when (mode) {
                    CourseCardMode.RESUME -> strings.resume
                    CourseCardMode.CONTINUE -> strings.continueAction
                    CourseCardMode.BEGIN -> strings.start
                },
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = colors.accent
            )
        }
    }
}
