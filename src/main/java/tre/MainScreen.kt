package tre

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowLeft
import com.adamglin.phosphoricons.regular.User
import com.belnenia.braroria.model.AssignmentItemWithSubmissionData
import com.belnenia.braroria.navigation.CourseDetailRoute
import com.belnenia.braroria.navigation.GrammarRuleDetailRoute
import com.belnenia.braroria.navigation.LearningSessionRoute
import resources.BraroriaColorScheme
import resources.LocalBraroriaColors
import resources.LocalStringResources
import unnamed.BraroriaScreen

/** Переходит на экран, соответствующий типу элемента задания; неизвестные мини-игры ведут в WordScramble. */
private fun navigateForAssignmentItem(
    itemWithSubmission: AssignmentItemWithSubmissionData,
    navController: NavHostController,
) {
    val item = itemWithSubmission.item
    val refId = item.referenceId
    // Matching is case-insensitive because the type is uppercased first. An unrecognised type
    // falls to the empty branch and nothing is navigated.
    when (item.itemType.uppercase()) {
        "LESSON" -> {
            // A lesson with no resolved course id returns without navigating. A null referenceId
            // is still passed on as lessonId.
            val courseId = item.resolvedCourseId ?: return
            navController.navigate(LearningSessionRoute(courseId = courseId, lessonId = refId))
        }
        "MINI_GAME" -> {
            // A null referenceId or an unknown game name reaches the else branch and opens
            // WordScramble.
            when (refId?.uppercase()) {
                "WORD_SCRAMBLE" -> navController.navigate(BraroriaScreen.WordScramble.name)
                "HANGMAN" -> navController.navigate(BraroriaScreen.Hangman.name)
                "SPELLING_BEE" -> navController.navigate(BraroriaScreen.SpellingBee.name)
                "FLASHCARD_SPRINT" -> navController.navigate(BraroriaScreen.FlashcardSprint.name)
                else -> navController.navigate(BraroriaScreen.WordScramble.name)
            }
        }
        "DAILY_CHALLENGE" -> navController.navigate(BraroriaScreen.DailyChallenge.name)
        "VERB_CONJUGATION" -> navController.navigate(BraroriaScreen.VerbConjugationGame.name)
        "COURSE" -> navController.navigate(CourseDetailRoute(courseId = refId ?: return))
        "GRAMMAR_EXERCISE" -> navController.navigate(GrammarRuleDetailRoute(ruleId = refId ?: return))
        else -> { }
    }
}

/**
 * The opt-in is needed because CenterAlignedTopAppBar and TopAppBarDefaults are marked
 * experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KwisvaAppBar(
    currentScreen: BraroriaScreen,
    canNavigateBack: Boolean,
    navigateUp: () -> Unit,
    modifier: Modifier = Modifier,
    streak: Int = 0,
    userPhotoUrl: String? = null,
    onProfileClick: () -> Unit = {},
    titleOverride: String? = null
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    Surface(
        color = themeColors.cardBackground,
        tonalElevation = 4.dp,
        shadowElevation = 4.dp
    ) {
        // The container colours are transparent, including when scrolled, so the Surface's
        // cardBackground and 4.dp elevation are what show behind the bar.
        CenterAlignedTopAppBar(
            modifier = modifier,
            title = {
                if (currentScreen == BraroriaScreen.Dashboard && titleOverride == null) {
                    Text(
                        text = strings.appName,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = themeColors.primaryText
                    )
                } else {
                    // titleOverride wins on every screen. This when has no else, so it must list
                    // every BraroriaScreen value, and a new screen will not compile until it gets a
                    // title here.
                    val title = titleOverride ?: when (currentScreen) {
                        BraroriaScreen.Dashboard -> strings.appName
                        BraroriaScreen.GrammarDashboard -> strings.grammarArena
                        BraroriaScreen.GrammarRuleDetail -> strings.grammarArena
                        BraroriaScreen.VocabularyDashboard -> strings.vocabularyMaster
                        BraroriaScreen.CourseDetail -> strings.course
                        BraroriaScreen.Settings -> strings.settings
                        BraroriaScreen.ProfileDetail -> strings.profile
                        BraroriaScreen.MainManageMenu -> strings.manage
                        BraroriaScreen.ManageCourses -> strings.manageCourses
                        BraroriaScreen.ManageLessons -> strings.manageLessons
                        BraroriaScreen.ManageDictionary -> strings.manageDictionary
                        BraroriaScreen.ManageGrammarRules -> strings.manageGrammar
                        BraroriaScreen.ManageTests -> strings.manageTests
                        BraroriaScreen.ManageTopics -> strings.topics
                        BraroriaScreen.ManageUserProgress -> strings.userProgress
                        BraroriaScreen.ManageSettings -> strings.settings
                        BraroriaScreen.ModuleAnalytics -> strings.moduleAnalytics
                        BraroriaScreen.VerbConjugationGame -> strings.verbGame
                        BraroriaScreen.WordScramble -> strings.wordScramble
                        BraroriaScreen.Cloze -> strings.cloze
                        BraroriaScreen.NounGender -> strings.nounGender
                        BraroriaScreen.SpellingBee -> strings.spellingBee
                        BraroriaScreen.TeacherChat -> strings.teacherChat
                        BraroriaScreen.Statistics -> strings.statistics
                        BraroriaScreen.StudentStats -> strings.statistics
                        BraroriaScreen.TeacherStats -> strings.statistics
                        BraroriaScreen.FlashcardSprint -> strings.flashcardSprint
                        BraroriaScreen.Assignments -> strings.homework
                        BraroriaScreen.DailyChallenge -> strings.dailyChallenge
                        // Onboarding screens show an empty title rather than hiding the title
                        // slot.
                        BraroriaScreen.Onboarding -> ""
                        BraroriaScreen.OnboardingFlow -> ""
                        BraroriaScreen.Hangman -> strings.hangman
                        BraroriaScreen.LearningSession -> strings.course
                    }
                    Text(
                        text = title, style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold, color = themeColors.primaryText, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center
                    )
                }
            },
            navigationIcon = {
                if (canNavigateBack) {
                    // The back arrow appears only when canNavigateBack is true. Otherwise the
                    // navigation slot stays empty.
                    IconButton(onClick = navigateUp) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.ArrowLeft,
                            contentDescription = strings.back,
                            tint = themeColors.primaryText
                        )
                    }
                }
            },
            actions = {
                if (streak > 0) {
                    // The inner padding comes after clip and background, so the 15% alpha pill
                    // surrounds the text. The outer 8.dp end padding spaces it from the profile
                    // button.
                    Row(
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .clip(CircleShape)
                            .background(themeColors.secondaryAccent.copy(alpha = 0.15f))
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The count and the flame are separate Texts so that only the number is
                        // bold.
                        Text(text = streak.toString(), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold, color = themeColors.secondaryAccent)
                        Text(text = " 🔥", style = MaterialTheme.typography.labelMedium, color = themeColors.secondaryAccent)
                    }
                }
                if (userPhotoUrl != null) {
                    IconButton(onClick = onProfileClick) {
                        // The 32.dp circular clip matches ProfileIconFallback, so the action keeps
                        // the same size whether the photo loads or not.
                        AsyncImage(
                            model = userPhotoUrl, contentDescription = strings.profile,
                            modifier = Modifier.size(32.dp).clip(CircleShape),
                        )
                    }
                } else {
                    IconButton(onClick = onProfileClick) { ProfileIconFallback(themeColors) }
                }
            },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent,
                scrolledContainerColor = Color.Transparent,
                navigationIconContentColor = themeColors.primaryText,
                titleContentColor = themeColors.primaryText,
                actionIconContentColor = themeColors.primaryText
            )
        )
    }
}

/**
 * This draws a 32.dp circle with a 20.dp user glyph centred inside it, matching the photo's
 * footprint.
 */
@Composable
private fun ProfileIconFallback(themeColors: BraroriaColorScheme) {
    Box(
        modifier = Modifier.size(32.dp).clip(CircleShape).background(themeColors.secondaryBackground),
        contentAlignment = Alignment.Center,
    ) {
        Icon(imageVector = PhosphorIcons.Regular.User, contentDescription = null, modifier = Modifier.size(20.dp), tint = themeColors.secondaryText)
    }
}
