/*
 * Renders a step-by-step onboarding flow driven by an OnboardingViewModel. The wizard collects
 * uiState, draws a segmented progress bar from currentStep and totalSteps, and animates between
 * the step screens in the direction of travel. Each step screen is stateless: it shows the
 * selection passed in from uiState and reports taps back through view-model callbacks. A card
 * therefore looks selected only after the view model publishes new state. Navigation belongs
 * entirely to the view model through nextStep, previousStep and skipToscreenings, and the wizard
 * hands off through onComplete once isComplete becomes true.
 */
package com.belnenia.braroria.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import resources.BraroriaSpacing

/**
 * Hosts the whole flow, and the caller supplies the action to take when onboarding finishes.
 */
@Composable
fun OnboardingWizard(
  viewModel: OnboardingViewModel,
  onComplete: () -> Unit
) {
  // Each emission of the view model's state recomposes this function, which retargets the
  // animation and passes fresh selections down to the current screen.
  val uiState by viewModel.uiState.collectAsState()
  val theme = LocalBraroriaTheme.current

  // Keying on isComplete restarts the effect only when the flag changes, so onComplete is not
  // called again on every recomposition. If the wizard first composes with the flag already true,
  // onComplete runs straight away.
  LaunchedEffect(uiState.isComplete) {
    if (uiState.isComplete) onComplete()
  }

  // The background comes before safeDrawingPadding, so the colour fills behind system bars while
  // the content stays inset from them.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .background(theme.primaryBackground)
      .safeDrawingPadding()
  ) {
    // Progress Indicator
    StepProgressIndicator(
      currentStep = uiState.currentStep,
      totalSteps = uiState.totalSteps
    )

    // Animated Step Content with slide transitions
    AnimatedContent(
      targetState = uiState.currentStep,
      transitionSpec = {
        if (targetState > initialState) {
          // Moving forward: slide in from right
          slideInHorizontally { it } + fadeIn() togetherWith
          // The lambda receives the full content width, so going from step 1 to 2 the new screen
          // starts one width to the right and the old one leaves one width to the left.
          slideOutHorizontally { -it } + fadeOut()
        } else {
          // Moving backward: slide in from left
          slideInHorizontally { -it } + fadeIn() togetherWith
          // The signs are reversed for backward moves, so going from 2 to 1 the outgoing screen
          // exits to the right.
          slideOutHorizontally { it } + fadeOut()
        }
      },
      modifier = Modifier
        .weight(1f)
        .fillMaxWidth(),
      label = "onboarding_steps"
    ) { step ->
      when (step) {
        // The branch uses the lambda's step rather than uiState.currentStep, so the exiting
        // content keeps drawing its own screen during the transition. Any step other than 0, 1 or
        // 2 renders empty content while the progress bar stays visible.
        0 -> WelcomeScreen(
          onNext = { viewModel.nextStep() }
        )

        1 -> MotivationScreen(
          selectedMotivation = uiState.selectedMotivation,
          onMotivationSelected = { viewModel.selectMotivation(it) },
          onNext = { viewModel.nextStep() },
          onBack = { viewModel.previousStep() }
        )

        // Continue here calls skipToscreenings instead of nextStep, so forward movement from this
        // step is decided by that view-model method; Back still uses previousStep.
        2 -> DailyGoalScreen(
          selectedGoal = uiState.selectedDailyGoal,
          onGoalSelected = { viewModel.selectDailyGoal(it) },
          onNext = {
            viewModel.skipToscreenings()
          },
          onBack = { viewModel.previousStep() }
        )

        else -> Unit
      }
    }
  }
}

/**
 * Splits the row into totalSteps equal-weight segments. With currentStep = 1 and totalSteps = 3,
 * segment 0 is filled, segment 1 uses the current colour and segment 2 shows the track. If
 * totalSteps is zero or negative, repeat draws nothing. If currentStep is at or past totalSteps,
 * every segment shows as completed.
 */
@Composable
private fun StepProgressIndicator(
  currentStep: Int,
  totalSteps: Int,
  modifier: Modifier = Modifier
) {
  val theme = LocalBraroriaTheme.current

  Row(
    modifier = modifier
      .fillMaxWidth()
      .padding(BraroriaSpacing.L),
    horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
  ) {
    repeat(totalSteps) { index ->
      val isCompleted = index < currentStep
      val isCurrent = index == currentStep

      Box(
        modifier = Modifier
          .weight(1f)
          .height(4.dp)
          .clip(RoundedCornerShape(2.dp))
          .background(
            when {
              // isCompleted and isCurrent can never both be true, so the order of these branches
              // does not change the result.
              isCompleted -> theme.progressFill
              isCurrent -> theme.primaryAction
              else -> theme.progressTrack
            }
          )
      )
    }
  }
}

/**
 * The weighted spacer before the button takes all the leftover height. This pins Get Started near
 * the bottom and leaves the fixed 80dp spacer to set how far the icon sits from the top.
 */
@Composable
private fun WelcomeScreen(
  onNext: () -> Unit
) {
  val theme = LocalBraroriaTheme.current

  Column(
    modifier = Modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Spacer(Modifier.height(80.dp))

    // App icon placeholder
    Box(
      modifier = Modifier
        .size(120.dp)
        .clip(RoundedCornerShape(32.dp))
        .background(theme.primaryAction),
      contentAlignment = Alignment.Center
    ) {
      Text(
        text = "\uD83D\uDCDA", // Book emoji as placeholder
        fontSize = 64.sp
      )
    }

    Spacer(Modifier.height(32.dp))

    Text(
      text = "Welcome to Braroria",
      style = MaterialTheme.typography.headlineLarge,
      color = theme.primaryText,
      fontWeight = FontWeight.Bold
    )

    Spacer(Modifier.height(16.dp))

    Text(
      text = "Learn Welsh one word at a time",
      style = MaterialTheme.typography.bodyLarge,
      color = theme.secondaryText,
      textAlign = TextAlign.Center
    )

    Spacer(Modifier.weight(1f))

    // Get Started Button
    BraroriaButton(
      text = "Get Started",
      onClick = onNext
    )

    Spacer(Modifier.height(BraroriaSpacing.L))
  }
}

/**
 * Holds a single nullable String, so choosing another card replaces the earlier choice. Continue
 * stays disabled until a choice exists.
 */
@Composable
private fun MotivationScreen(
  selectedMotivation: String?,
  onMotivationSelected: (String) -> Unit,
  onNext: () -> Unit,
  onBack: () -> Unit
) {
  val theme = LocalBraroriaTheme.current

  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState()),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Spacer(Modifier.height(BraroriaSpacing.Modal))

    Text(
      text = "Why are you learning Welsh?",
      style = MaterialTheme.typography.headlineSmall,
      color = theme.primaryText,
      fontWeight = FontWeight.Bold,
      modifier = Modifier.padding(horizontal = BraroriaSpacing.L)
    )

    Spacer(Modifier.height(BraroriaSpacing.XS))

    Text(
      text = "Select all that apply",
      style = MaterialTheme.typography.bodyMedium,
      color = theme.secondaryText,
      modifier = Modifier.padding(horizontal = BraroriaSpacing.L)
    )

    Spacer(Modifier.height(BraroriaSpacing.L))

    // Motivation cards
    Column(
      modifier = Modifier.padding(horizontal = BraroriaSpacing.L),
      verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
    ) {
      // Cards appear in list order. A card counts as selected by string equality, so two identical
      // entries would highlight together.
      OnboardingConstants.motivations.forEach { motivation ->
        MotivationCard(
          motivation = motivation,
          isSelected = selectedMotivation == motivation,
          onClick = { onMotivationSelected(motivation) }
        )
      }
    }

    Spacer(Modifier.weight(1f))
    Spacer(Modifier.height(BraroriaSpacing.Modal))

    // Navigation buttons
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = BraroriaSpacing.L),
      horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M)
    ) {
      OutlinedButton(
        onClick = onBack,
        modifier = Modifier
          .weight(1f)
          .height(56.dp),
        colors = ButtonDefaults.outlinedButtonColors(
          contentColor = theme.primaryText
        )
      ) {
        Text("Back")
      }

      BraroriaButton(
        text = "Continue",
        onClick = onNext,
        enabled = selectedMotivation != null,
        modifier = Modifier.weight(2f)
      )
    }

    Spacer(Modifier.height(BraroriaSpacing.L))
  }
}

/**
 * The whole card is clickable. Selection changes the fill, the border width and colour, the
 * elevation and the font weight, all from the isSelected flag alone.
 */
@Composable
private fun MotivationCard(
  motivation: String,
  isSelected: Boolean,
  onClick: () -> Unit
) {
  val theme = LocalBraroriaTheme.current
  // Springs between 1 and 1.02. The scale modifier enlarges only the drawn card, not its layout
  // size, so a selected card grows about 2% over its spacing without pushing its neighbours.
  val scale by animateFloatAsState(
    targetValue = if (isSelected) 1.02f else 1f,
    animationSpec = spring(dampingRatio = 0.7f, stiffness = 400f),
    label = "card_scale"
  )

  Card(
    modifier = Modifier
      .fillMaxWidth()
      .scale(scale)
      .clickable { onClick() },
    shape = RoundedCornerShape(BraroriaRadius.Button),
    colors = CardDefaults.cardColors(
      containerColor = when {
        isSelected -> theme.secondarySurface
        else -> theme.primarySurface
      }
    ),
    border = if (isSelected) {
      BorderStroke(2.dp, theme.progressFill)
    } else {
      BorderStroke(1.dp, theme.controlBorder)
    },
    elevation = CardDefaults.cardElevation(
      defaultElevation = if (isSelected) BraroriaElevation.Level2 else BraroriaElevation.Level0
    )
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(BraroriaSpacing.L),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Options (only one can be selected at a time)
      Box(
        modifier = Modifier
          .size(24.dp)
          .clip(RoundedCornerShape(12.dp))
          .background(if (isSelected) theme.progressFill else theme.progressTrack),
        contentAlignment = Alignment.Center
      ) {
        // A 12dp circle centred inside the 24dp circle shows the selected state. Each corner
        // radius is half the size, which is what makes both shapes round.
        if (isSelected) {
          Box(
            modifier = Modifier
              .size(12.dp)
              .clip(RoundedCornerShape(6.dp))
              .background(theme.primaryBackground)
          )
        }
      }

      Spacer(Modifier.width(BraroriaSpacing.M))

      Text(
        text = motivation,
        style = MaterialTheme.typography.bodyLarge,
        color = theme.primaryText,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
      )
    }
  }
}

/**
 * Compares selectedGoal with each option's value. Null means nothing is chosen and keeps Continue
 * disabled.
 */
@Composable
private fun DailyGoalScreen(
  selectedGoal: Int?,
  onGoalSelected: (Int) -> Unit,
  onNext: () -> Unit,
  onBack: () -> Unit
) {
  val theme = LocalBraroriaTheme.current

  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState()),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Spacer(Modifier.height(BraroriaSpacing.Modal))

    Text(
      text = "How many words per day?",
      style = MaterialTheme.typography.headlineSmall,
      color = theme.primaryText,
      fontWeight = FontWeight.Bold,
      modifier = Modifier.padding(horizontal = BraroriaSpacing.L)
    )

    Spacer(Modifier.height(BraroriaSpacing.XS))

    Text(
      text = "You can change this anytime in settings",
      style = MaterialTheme.typography.bodyMedium,
      color = theme.secondaryText,
      modifier = Modifier.padding(horizontal = BraroriaSpacing.L)
    )

    Spacer(Modifier.height(BraroriaSpacing.L))

    // Goal options
    Column(
      modifier = Modifier.padding(horizontal = BraroriaSpacing.L),
      verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.S)
    ) {
      OnboardingConstants.dailyGoalOptions.forEach { option ->
        DailyGoalCard(
          option = option,
          isSelected = selectedGoal == option.value,
          onClick = { onGoalSelected(option.value) }
        )
      }
    }

    Spacer(Modifier.weight(1f))
    Spacer(Modifier.height(BraroriaSpacing.Modal))

    // Navigation buttons
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = BraroriaSpacing.L),
      horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.M)
    ) {
      OutlinedButton(
        onClick = onBack,
        modifier = Modifier
          .weight(1f)
          .height(56.dp),
        colors = ButtonDefaults.outlinedButtonColors(
          contentColor = theme.primaryText
        )
      ) {
        Text("Back")
      }

      BraroriaButton(
        text = "Continue",
        onClick = onNext,
        enabled = selectedGoal != null,
        modifier = Modifier.weight(2f)
      )
    }

    Spacer(Modifier.height(BraroriaSpacing.L))
  }
}

/**
 * The RadioButton and the card share the same onClick, so a tap on either reports the same option
 * value.
 */
@Composable
private fun DailyGoalCard(
  option: DailyGoalOption,
  isSelected: Boolean,
  onClick: () -> Unit
) {
  val theme = LocalBraroriaTheme.current
  // Uses the same spring and 1.02 target as MotivationCard, so both card lists respond to
  // selection in the same way.
  val scale by animateFloatAsState(
    targetValue = if (isSelected) 1.02f else 1f,
    animationSpec = spring(dampingRatio = 0.7f, stiffness = 400f),
    label = "card_scale"
  )

  Card(
    modifier = Modifier
      .fillMaxWidth()
      .scale(scale)
      .clickable { onClick() },
    shape = RoundedCornerShape(BraroriaRadius.Button),
    colors = CardDefaults.cardColors(
      containerColor = when {
        isSelected -> theme.secondarySurface
        else -> theme.primarySurface
      }
    ),
    border = if (isSelected) {
      BorderStroke(2.dp, theme.progressFill)
    } else {
      BorderStroke(1.dp, theme.controlBorder)
    },
    elevation = CardDefaults.cardElevation(
      defaultElevation = if (isSelected) BraroriaElevation.Level2 else BraroriaElevation.Level0
    )
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(BraroriaSpacing.L),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // Radio button
      RadioButton(
        selected = isSelected,
        onClick = onClick,
        colors = RadioButtonDefaults.colors(
          selectedColor = theme.progressFill,
          unselectedColor = theme.controlBorder
        )
      )

      Spacer(Modifier.width(BraroriaSpacing.M))

      // Content
      Column(
        modifier = Modifier.fillMaxWidth()
      ) {
        // The label and description stack in a column that fills the rest of the row after the
        // radio button and spacer.
        Text(
          text = option.label,
          style = MaterialTheme.typography.titleMedium,
          color = theme.primaryText,
          fontWeight = FontWeight.Bold
        )

        Text(
          text = option.description,
          style = MaterialTheme.typography.bodySmall,
          color = theme.secondaryText
        )
      }
    }
  }
}
