/*
 * Runs a five-step onboarding flow whose state lives in an OnboardingViewModel. OnboardingWizard
 * collects the view model's uiState as a Compose State and passes that State object, together with
 * currentStep, to OnboardingWizardStep, which picks the screen for the step and reads the fields
 * it needs. Every screen is stateless: it shows the selections from state and reports taps through
 * callbacks that call the view model's setters, nextStep, previousStep or retryCourses, so the
 * next state arrives back through uiState. AnimatedContent slides between steps in the direction
 * of travel while a row of bars above it shows progress, and OnboardingWizard calls onComplete
 * only when the view model's navigationEvent flow emits. The selectable cards and chips share one
 * rule: a selected flag picks the fill, border and text styling, and a tap only calls the lambda
 * it was given.
 */
package com.belnenia.braroria.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Check
import com.belnenia.braroria.browse.components.CourseCard
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.components.Mascot
import com.belnenia.braroria.components.MascotImage
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.CourseBrowseItem
import com.belnenia.patron.Yeth
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import resources.localBraroriaColors

/**
 * Hosts the wizard. It holds no step logic itself; it ties the view model's state to the progress
 * bars and the animated step content, and forwards completion to onComplete.
 */
@Composable
fun OnboardingWizard(
    viewModel: OnboardingViewModel,
    onComplete: () -> Unit
) {
    // The State object is kept as well as its delegated value so it can be handed to
    // OnboardingWizardStep, where each branch reads uiState.value itself and recomposes when the
    // state changes.
    val uiStateState = viewModel.uiState.collectAsState()
    val uiState by uiStateState
    val colors = LocalBraroriaColors.current

    // Keyed on Unit, this effect starts once when the wizard enters composition, is not restarted
    // by recomposition and is cancelled when the wizard leaves. Every emission of navigationEvent
    // calls onComplete, whatever the event carries; when to emit is decided by the view model.
    LaunchedEffect(Unit) {
        viewModel.navigationEvent.collect {
            onComplete()
        }
    }

    // Full-screen backdrop in the theme's primaryBackground, so on wide screens the areas beside
    // the capped-width column share the wizard's colour.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.primaryBackground)
    ) {
        // Center content on wide screens
        Box(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentWidth(Alignment.CenterHorizontally)
        ) {
            // widthIn caps the column at 500dp, fillMaxWidth then takes all the width up to that
            // cap, and the parent's wrapContentWidth centres the result. On an 800dp-wide window
            // the column is 500dp with 150dp on each side; on a 360dp phone it spans all 360dp.
            Column(
                modifier = Modifier
                    .widthIn(max = 500.dp)
                    .fillMaxWidth()
                    .fillMaxHeight()
            ) {
                // ── Step Progress Indicator ─────────────────────────────────
                StepProgressIndicator(currentStep = uiState.currentStep)

                // ── Step Content with Animations ────────────────────────────
                AnimatedContent(
                    targetState = uiState.currentStep,
                    modifier = Modifier.fillMaxSize(),
                    transitionSpec = { onboardingWizardTransition(this) }
                ) { step ->
                    OnboardingWizardStep(viewModel, uiStateState, step)
                }
            }
        }
    }
}

// ── Step progress ─────────────────────────────────────────────────────────────

@Composable
private fun StepProgressIndicator(currentStep: Int, totalSteps: Int = 5) {
    val braroriaColors = localBraroriaColors.current
    // The statusBars inset padding keeps the bars below the system status bar, because this row is
    // the topmost content of the wizard.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
            .padding(horizontal = BraroriaSpacing.xl, vertical = BraroriaSpacing.m),
        horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s),
        verticalAlignment = Alignment.Top,
    ) {
        // Draws one bar per step from 1 to totalSteps, each with weight 1f, so the bars share the
        // row equally after the s spacing. A bar is filled when its number is at or below
        // currentStep: with currentStep 3, bars 1 to 3 use progressFill and bars 4 and 5 use
        // progressTrack. currentStep 0 fills none, and any value above totalSteps fills all of
        // them.
        for (step in 1..totalSteps) {
            val isCompleted = step <= currentStep
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(
                        if (isCompleted) braroriaColors.progressFill
                        else braroriaColors.progressTrack
                    )
            )
        }
    }
}

// Welcome step: mascot, greeting text and a button that moves on to the next step.
@Composable
private fun WelcomeScreen(onNext: () -> Unit) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // Scrolls vertically when the mascot, texts and button together are taller than the space left
    // below the progress bars, for example on a short screen in landscape.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.xl)
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Accessibility services describe the mascot by the app name from the string resources.
        MascotImage(
            mascot = Mascot.WELCOME,
            modifier = Modifier.size(80.dp),
            contentDescription = strings.appName,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        Text(
            text = "Dydh da!",
            style = MaterialTheme.typography.displaySmall,
            color = colors.primaryText,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        Text(
            text = "Welcome to Learn Cornish! Let's personalize your Cornish learning journey.",
            style = MaterialTheme.typography.bodyLarge,
            color = colors.secondaryText,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.xxl))

        // As the first step, this screen has only a forward button; OnboardingWizardStep wires
        // onNext to viewModel.nextStep.
        Button(
            onClick = onNext,
            modifier = Modifier.fillMaxWidth().height(56.dp),
            shape = RoundedCornerShape(12.dp),
            colors =
                ButtonDefaults.buttonColors(
                    containerColor = colors.actionButtonBackground,
                    contentColor = colors.actionButtonContent,
                ),
        ) {
            Text(
                text = "Get Started",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Step 2: shows a fixed set of motivation choices and reports a tap by the choice's label text, so
 * the view model receives one of these four strings. The selected card is found by string equality
 * with selectedMotivation. A stored value outside the list highlights no card, yet Next is still
 * enabled, because Next only checks for null.
 */
@Composable
private fun MotivationScreen(
    selectedMotivation: String?,
    onMotivationSelected: (String) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit
) {
    val themeColors = LocalBraroriaColors.current
    val motivations = listOf("Heritage connection", "Travel", "Curiosity", "School")

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = "What motivates you to learn Cornish?",
            color = themeColors.primaryText,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        // Each card is followed by an m spacer, the last one included, so the gap above the
        // buttons is m plus l.
        motivations.forEach { motivation ->
            MotivationCard(
                motivation = motivation,
                isSelected = motivation == selectedMotivation,
                onClick = { onMotivationSelected(motivation) }
            )
            Spacer(modifier = Modifier.height(BraroriaSpacing.m))
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            // Back and Next each take weight 1f, which splits the row into halves around the m
            // gap; Back is wired to viewModel.previousStep.
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = themeColors.primaryText
                )
            ) {
                Text("Back")
            }
            // Next stays disabled until a motivation has been picked
            Button(
                onClick = onNext,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                enabled = selectedMotivation != null,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = themeColors.actionButtonBackground,
                    contentColor = themeColors.actionButtonContent
                )
            ) {
                Text("Next")
            }
        }
    }
}

/**
 * Selectable motivation row with a fixed 56dp height. Selection changes only the container colour,
 * from cardBackground to pillGradientSelectedStart, while the text stays primaryText.
 */
@Composable
private fun MotivationCard(motivation: String, isSelected: Boolean, onClick: () -> Unit) {
    val themeColors = LocalBraroriaColors.current
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp),
        onClick = onClick,
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) themeColors.pillGradientSelectedStart else themeColors.cardBackground
        )
    ) {
        Text(
            text = motivation,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.s),
            color = themeColors.primaryText,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Same card as MotivationCard but without the fixed height and with a border. A selected card gets
 * a 2dp progressFill border; an unselected one gets a 0dp transparent stroke, so only the selected
 * state draws an outline.
 */
@Composable
private fun MotivationCardBordered(
    motivation: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val themeColors = LocalBraroriaColors.current

    val backgroundColor =
        if (isSelected) {
            themeColors.pillGradientSelectedStart
        } else {
            themeColors.cardBackground
        }

    val borderColor =
        if (isSelected) {
            themeColors.progressFill
        } else {
            Color.Transparent
        }

    Card(
        modifier = Modifier.fillMaxWidth(),
        onClick = onClick,
        colors =
            CardDefaults.cardColors(
                containerColor = backgroundColor,
            ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(if (isSelected) 2.dp else 0.dp, borderColor),
    ) {
        Text(
            text = motivation,
            modifier = Modifier.padding(horizontal = BraroriaSpacing.m, vertical = BraroriaSpacing.s),
            color = themeColors.primaryText,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Outlined chip showing a minute count above a "min" label. When selected it has a
 * pillGradientSelectedStart fill and a 2dp primaryText border; otherwise it has a transparent fill
 * and a 1dp divider border. The caller's modifier is used as given, so in the goal grid the weight
 * sets the width.
 */
@Composable
private fun DailyGoalChip(
    minutes: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val braroriaColors = LocalBraroriaColors.current

    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(BraroriaSpacing.m),
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (isSelected) braroriaColors.pillGradientSelectedStart else Color.Transparent,
            contentColor = braroriaColors.primaryText,
        ),
        border = BorderStroke(
            width = if (isSelected) 2.dp else 1.dp,
            color = if (isSelected) braroriaColors.primaryText else braroriaColors.divider,
        ),
    ) {
        Column(
            modifier = Modifier.padding(vertical = BraroriaSpacing.m),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = minutes.toString(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = braroriaColors.primaryText,
            )
            Text(
                text = "min",
                style = MaterialTheme.typography.labelMedium,
                color = braroriaColors.secondaryText,
            )
        }
    }
}

/**
 * Step 3: offers daily goal minutes as a 2×2 grid of chips, with Back and a forward button below.
 * The selected chip is the one whose value equals selectedGoal.
 */
@Composable
private fun DailyGoalScreen(
    selectedGoal: Int?,
    onGoalSelected: (Int) -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
) {
    val braroriaColors = LocalBraroriaColors.current
    // The grid reads indexes 0 to 3 directly, so this list needs at least four entries, and any
    // beyond the fourth are not shown. Each chip sends its own value: the third chip,
    // dailyGoals[2], calls onGoalSelected(15).
    val dailyGoals = listOf(5, 10, 15, 20)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "How much time can you commit daily?",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = braroriaColors.primaryText,
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))
        Text(
            text = "Set a realistic goal to build a consistent learning habit.",
            style = MaterialTheme.typography.bodyMedium,
            color = braroriaColors.secondaryText,
        )
        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))
        // Two rows of two chips each; the outer column's spacedBy puts an m gap between the rows
        // and each row's spacedBy puts an m gap between its chips.
        Column(verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            ) {
                DailyGoalChip(
                    minutes = dailyGoals[0],
                    isSelected = selectedGoal == dailyGoals[0],
                    onClick = { onGoalSelected(dailyGoals[0]) },
                    modifier = Modifier.weight(1f),
                )
                DailyGoalChip(
                    minutes = dailyGoals[1],
                    isSelected = selectedGoal == dailyGoals[1],
                    onClick = { onGoalSelected(dailyGoals[1]) },
                    modifier = Modifier.weight(1f),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            ) {
                DailyGoalChip(
                    minutes = dailyGoals[2],
                    isSelected = selectedGoal == dailyGoals[2],
                    onClick = { onGoalSelected(dailyGoals[2]) },
                    modifier = Modifier.weight(1f),
                )
                DailyGoalChip(
                    minutes = dailyGoals[3],
                    isSelected = selectedGoal == dailyGoals[3],
                    onClick = { onGoalSelected(dailyGoals[3]) },
                    modifier = Modifier.weight(1f),
                )
            }
        }
        Spacer(modifier = Modifier.height(BraroriaSpacing.l))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        ) {
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier.weight(1f).height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = braroriaColors.primaryText,
                ),
            ) {
                Text("Back")
            }
            // Enabled only once a goal is set. Although its label reads Get Started, it calls
            // onNext, which OnboardingWizardStep maps to viewModel.nextStep, so it moves on to
            // step 4.
            Button(
                onClick = onNext,
                modifier = Modifier.weight(1f).height(56.dp),
                enabled = selectedGoal != null,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = braroriaColors.actionButtonBackground,
                    contentColor = braroriaColors.actionButtonContent,
                ),
            ) {
                Text(
                    "Get Started",
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// Selectable card for one daily goal value in minutes.
@Composable
private fun DailyGoalChipCard(
    minutes: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val backgroundColor = if (isSelected) {
        themeColors.pillGradientSelectedStart
    } else {
        themeColors.cardBackground
    }
    // Unselected cards get a transparent 0dp border, so the outline appears only when the card is
    // selected.
    val borderColor = if (isSelected) {
        themeColors.progressFill
    } else {
        Color.Transparent
    }
    // aspectRatio(1.5f) derives the height from the width: a card 150dp wide is 100dp tall. The
    // width therefore has to come from the caller's modifier, for example from a weight.
    Card(
        onClick = onClick,
        modifier = modifier
            .aspectRatio(1.5f),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = backgroundColor,
        ),
        border = androidx.compose.foundation.BorderStroke(
            width = if (isSelected) 2.dp else 0.dp,
            color = borderColor,
        ),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = minutes.toString())
        }
    }
}

/**
 * Step 4: shows the courses from state and lets one of them be selected by id. Loading and error
 * states are shown while the list is still empty.
 */
@Composable
private fun CourseSelectionScreen(
    courses: List<CourseBrowseItem>,
    selectedCourseId: String?,
    onCourseSelected: (String) -> Unit,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    onSubmit: () -> Unit,
    onBack: () -> Unit
) {
    val colors = LocalBraroriaColors.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Choose your starting course",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = colors.primaryText
        )

        Spacer(Modifier.height(BraroriaSpacing.l))

        // Branches are tried in order and only the first match shows. The spinner appears only
        // while loading with no courses, and the error appears only when there are no courses;
        // once courses exist, the grid shows even if isLoading or error is also set. An empty list
        // that is neither loading nor failed shows nothing below the title. None of these three
        // non-grid cases includes a Back button.
        when {
            isLoading && courses.isEmpty() -> {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(48.dp),
                        color = colors.progressFill
                    )
                    Spacer(Modifier.height(BraroriaSpacing.l))
                    Text(
                        text = "Loading courses...",
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.secondaryText
                    )
                }
            }
            error != null && courses.isEmpty() -> {
                // The plain error string is wrapped in AppError.UnexpectedError for ErrorDisplay,
                // and onRetry is wired to viewModel.retryCourses. The third argument is passed
                // positionally as null.
                ErrorDisplay(
                    error = AppError.UnexpectedError(error),
                    onRetry = onRetry,
                    null
                )
            }
            courses.isNotEmpty() -> {
                Column(
                    verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                    horizontalAlignment = Alignment.Start
                ) {
                    // chunked(2) splits the list into rows of two: five courses give rows of 2, 2
                    // and 1. Each card sits in a Box with weight 1f, so the two cards in a row
                    // share its width equally.
                    courses.chunked(2).forEach { rowCourses ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                            verticalAlignment = Alignment.Top
                        ) {
                            rowCourses.forEach { course ->
                                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                    SelectableCourseCard(
                                        course = course,
                                        isSelected = course.id == selectedCourseId,
                                        onClick = { onCourseSelected(course.id) }
                                    )
                                }
                            }

                            // A lone card in the last row is paired with an empty weighted spacer,
                            // so it keeps half the width instead of stretching across the row.
                            if (rowCourses.size == 1) {
                                Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }

                Spacer(Modifier.height(BraroriaSpacing.l))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedButton(
                        onClick = onBack,
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = colors.primaryText
                        )
                    ) {
                        Text("Back")
                    }

                    // Continue is enabled once a course id is selected. OnboardingWizardStep
                    // passes nextStep as onSubmit, so this button moves on to step 5 rather than
                    // finishing.
                    Button(
                        onClick = onSubmit,
                        modifier = Modifier
                            .weight(1f)
                            .height(56.dp),
                        enabled = selectedCourseId != null,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionButtonBackground,
                            contentColor = colors.actionButtonContent
                        )
                    ) {
                        Text("Continue")
                    }
                }
            }
        }
    }
}

/**
 * Square wrapper around CourseCard that marks selection with an outline and a check badge; the tap
 * itself is handled by CourseCard through onClick.
 */
@Composable
private fun SelectableCourseCard(
    course: CourseBrowseItem,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val themeColors = LocalBraroriaColors.current
    // aspectRatio(1f) makes the height equal to the weighted width, so the overlays below cover
    // the same square as the card.
    Box(
        modifier = Modifier.fillMaxWidth().aspectRatio(1f),
    ) {
        // CourseCard is drawn first, so the selection overlays, added later in the same Box, are
        // drawn on top of it. The overlays have no click handling of their own.
        CourseCard(course = course, onClick = onClick)
        if (isSelected) {
            // The outline is a 3dp progressFill stroke with a 24dp corner radius, drawn around the
            // whole square.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(3.dp, themeColors.progressFill, RoundedCornerShape(24.dp)),
            )
            // A 28dp circular badge in the top-end corner, inset by BraroriaSpacing.S, holds a
            // 16dp white check icon.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(BraroriaSpacing.S)
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(themeColors.progressFill),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = PhosphorIcons.Regular.Check,
                    contentDescription = "Selected",
                    modifier = Modifier.size(16.dp),
                    tint = Color.White,
                )
            }
        }
    }
}

// Lays out the language and theme choices and the back and submit buttons.
@Composable
private fun PreferencesScreen(
    selectedYeth: Yeth,
    selectedTheme: String,
    onLanguageSelected: (Yeth) -> Unit,
    onThemeSelected: (String) -> Unit,
    isLoading: Boolean,
    onSubmit: () -> Unit,
    onBack: () -> Unit,
) {
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(BraroriaSpacing.xl)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // The heading joins the localized language and theme labels with an ampersand.
        Text(
            text = "${strings.language} & ${strings.theme}",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.s))

        Text(
            text = "You can change these anytime in Settings",
            style = MaterialTheme.typography.bodyMedium,
            color = themeColors.secondaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        // --- Language ---
        Text(
            text = strings.language,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.m))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.Top,
        ) {
            // Language is chosen by Yeth value: the English label maps to Yeth.English and the
            // Cornish label maps to Yeth.Kernewek. Each card has weight 1f, so the two split the
            // row into halves.
            PreferenceCard(
                label = strings.english,
                isSelected = selectedYeth == Yeth.English,
                onClick = { onLanguageSelected(Yeth.English) },
                modifier = Modifier.weight(1f),
            )
            PreferenceCard(
                label = strings.cornish,
                isSelected = selectedYeth == Yeth.Kernewek,
                onClick = { onLanguageSelected(Yeth.Kernewek) },
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.xl))

        // --- Theme ---
        Text(
            text = strings.theme,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = themeColors.primaryText,
        )

        Spacer(modifier = Modifier.height(BraroriaSpacing.m))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.Top,
        ) {
            // Themes are passed as the plain string keys "day", "evening" and "night", and the
            // selected card is found by string equality; the dusk label maps to "evening". A
            // selectedTheme outside these keys highlights no card. The three weighted cards each
            // take a third of the row.
            PreferenceCard(
                label = strings.dayMode,
                isSelected = selectedTheme == "day",
                onClick = { onThemeSelected("day") },
                modifier = Modifier.weight(1f),
            )
            PreferenceCard(
                label = strings.duskMode,
                isSelected = selectedTheme == "evening",
                onClick = { onThemeSelected("evening") },
                modifier = Modifier.weight(1f),
            )
            PreferenceCard(
                label = strings.nightMode,
                isSelected = selectedTheme == "night",
                onClick = { onThemeSelected("night") },
                modifier = Modifier.weight(1f),
            )
        }

        Spacer(modifier = Modifier.height(BraroriaSpacing.l))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = onBack,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = themeColors.primaryText,
                ),
            ) {
                Text(
                    text = "Back",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Submit is disabled while isLoading is true and then shows "Setting up...".
            // OnboardingWizardStep fills isLoading from the same state.isLoading that drives the
            // course spinner in step 4.
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                enabled = !isLoading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = themeColors.actionButtonBackground,
                    contentColor = themeColors.actionButtonContent,
                ),
            ) {
                if (isLoading) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(
                            text = "Setting up...",
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                } else {
                    Text(
                        text = "Submit",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * Selectable option card with aspect ratio 1.5, so a 120dp-wide card is 80dp tall. When selected
 * it uses pillGradientSelectedStart, a 2dp progressFill border, answerOptionContent text and a
 * check icon. Otherwise it uses cardBackground, a 0dp transparent border and primaryText.
 */
@Composable
private fun PreferenceCard(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeColors = LocalBraroriaColors.current
    val backgroundColor = if (isSelected) {
        themeColors.pillGradientSelectedStart
    } else {
        themeColors.cardBackground
    }
    val borderColor = if (isSelected) {
        themeColors.progressFill
    } else {
        Color.Transparent
    }
    val shape = RoundedCornerShape(12.dp)
    val borderWidth = if (isSelected) 2.dp else 0.dp

    Card(
        onClick = onClick,
        modifier = modifier.aspectRatio(1.5f),
        shape = shape,
        colors =
            CardDefaults.cardColors(
                containerColor = backgroundColor,
            ),
        border = BorderStroke(borderWidth, borderColor),
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge,
                color = if (isSelected) themeColors.answerOptionContent else themeColors.primaryText,
            )
            // The check icon is composed only for the selected card. It sits below the label in
            // the centred column, with its height set to 12dp.
            if (isSelected) {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                    modifier = Modifier.height(12.dp),
                    tint = themeColors.answerOptionContent,
                )
            }
        }
    }
}

// Slides in from the right when moving to a later step, from the left when going back.
private fun onboardingWizardTransition(
    animatedContent: AnimatedContentTransitionScope<Int>,
): ContentTransform = if (animatedContent.targetState > animatedContent.initialState) {
    // A forward move, for example from step 2 to step 3: the new screen enters from a full width
    // off the right edge (offset it) while the old one leaves to the left (offset -it), and both
    // fade.
    slideInHorizontally { it } + fadeIn() togetherWith slideOutHorizontally { -it } + fadeOut()
} else {
    // Reached whenever the target step is not above the initial one, for example going back from 3
    // to 2. The offsets are mirrored, so the new screen enters from the left and the old one
    // leaves to the right.
    slideInHorizontally { -it } + fadeIn() togetherWith slideOutHorizontally { it } + fadeOut()
}

/**
 * Each of these helpers forwards a single value to the matching view model setter;
 * OnboardingWizardStep wraps them in remembered lambdas.
 */
private fun onSelectMotivation(viewModel: OnboardingViewModel, motivation: String) {
    viewModel.setMotivation(motivation)
}

private fun onSelectDailyGoal(viewModel: OnboardingViewModel, dailyGoal: Int) {
    viewModel.setDailyGoal(dailyGoal)
}

private fun onSelectCourse(viewModel: OnboardingViewModel, course: String) {
    viewModel.selectCourse(course)
}

private fun onSelectYeth(viewModel: OnboardingViewModel, language: Yeth) {
    viewModel.setLanguage(language)
}

private fun onSelectTheme(viewModel: OnboardingViewModel, theme: String) {
    viewModel.setTheme(theme)
}

// Content of the animated wizard: shows the screen for the given step, with callbacks
// remembered per view model. Unknown steps show nothing.
@Composable
internal fun AnimatedContentScope.OnboardingWizardStep(
    viewModel: OnboardingViewModel,
    uiState: State<OnboardingState>,
    step: Int,
) {
    // Step numbers 1 to 5 match the default totalSteps of the progress bars, so the bars and the
    // screens line up only while both use five steps.
    when (step) {
        1 -> {
            // remember keyed on viewModel keeps the same lambda instance across recompositions, so
            // the screen receives an unchanged callback. A different view model instance gets
            // fresh lambdas bound to it.
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            WelcomeScreen(onNext = onNext)
        }
        2 -> {
            // Reading uiState.value here, inside the branch, makes this step's content recompose
            // whenever the state changes.
            val state = uiState.value
            val onMotivationSelected = remember(viewModel) {
                { motivation: String -> onSelectMotivation(viewModel, motivation) }
            }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            MotivationScreen(
                selectedMotivation = state.motivation,
                onMotivationSelected = onMotivationSelected,
                onNext = onNext,
                onBack = onBack,
            )
        }
        3 -> {
            val state = uiState.value
            val onGoalSelected = remember(viewModel) {
                { goal: Int -> onSelectDailyGoal(viewModel, goal) }
            }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            DailyGoalScreen(
                selectedGoal = state.dailyGoal,
                onGoalSelected = onGoalSelected,
                onNext = onNext,
                onBack = onBack,
            )
        }
        4 -> {
            val state = uiState.value
            val onCourseSelected = remember(viewModel) {
                { courseId: String -> onSelectCourse(viewModel, courseId) }
            }
            val onRetry = remember(viewModel) { { viewModel.retryCourses() } }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            // The arguments are positional and must follow CourseSelectionScreen's parameter
            // order: courses, selected id, select callback, isLoading, error, retry, submit, back.
            // Here nextStep is passed in the submit slot.
            CourseSelectionScreen(
                state.courses,
                state.selectedCourseId,
                onCourseSelected,
                state.isLoading,
                state.error,
                onRetry,
                onNext,
                onBack,
            )
        }
        5 -> {
            val state = uiState.value
            val onYethSelected = remember(viewModel) {
                { yeth: Yeth -> onSelectYeth(viewModel, yeth) }
            }
            val onThemeSelected = remember(viewModel) {
                { theme: String -> onSelectTheme(viewModel, theme) }
            }
            val onNext = remember(viewModel) { { viewModel.nextStep() } }
            val onBack = remember(viewModel) { { viewModel.previousStep() } }
            // These arguments are also positional, in PreferencesScreen's order. nextStep fills
            // the submit slot, so Submit calls viewModel.nextStep, and state.isLoading is the same
            // flag that step 4 shows as its spinner.
            PreferencesScreen(
                state.selectedYeth,
                state.selectedTheme,
                onYethSelected,
                onThemeSelected,
                state.isLoading,
                onNext,
                onBack,
            )
        }
    }
}

/**
 * Daily goal card showing the minute count in large displayMedium text above a "minutes" label.
 * Its size comes entirely from the caller's modifier, and its content is centred inside l padding.
 */
@Composable
private fun DailyGoalChipPlain(
    minutes: Int,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    Card(
        onClick = onClick,
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.l),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "$minutes",
                style = MaterialTheme.typography.displayMedium,
                fontWeight = FontWeight.Bold,
                color = themeColors.primaryText
            )
            Text(
                text = "minutes",
                style = MaterialTheme.typography.bodyMedium,
                color = themeColors.secondaryText
            )
        }
    }
}

// Submit button of the preferences screen; shows a spinner while loading.
@Composable
private fun PreferencesScreenButton(
    isLoading: Boolean,
    themeColors: BraroriaColorScheme,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Button whose label is swapped for a 20dp spinner with a 2dp stroke while isLoading is true.
    // The spinner is coloured with actionButtonContent from the color scheme passed in, not read
    // from the composition local.
    androidx.compose.material3.Button(
        onClick = onClick,
        modifier = modifier
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = themeColors.actionButtonContent,
                strokeWidth = 2.dp
            )
        } else {
            Text(
                text = "Start Learning",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Option card that marks selection only by the weight of its label, bold when selected and normal
 * otherwise. The label is centred inside padding of BraroriaSpacing.l.
 */
@Composable
private fun PreferenceCardPlain(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val themeColors = LocalBraroriaColors.current
    Card(
        onClick = onClick,
        modifier = modifier
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(BraroriaSpacing.l),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = label,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                color = themeColors.primaryText,
                textAlign = TextAlign.Center
            )
        }
    }
}
