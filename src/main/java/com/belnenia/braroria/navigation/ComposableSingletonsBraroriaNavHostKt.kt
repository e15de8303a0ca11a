package com.belnenia.braroria.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.toRoute

import com.belnenia.braroria.friends.ActivityFeedScreen
import com.belnenia.braroria.grammar.GrammarRuleDetailScreen
import com.belnenia.braroria.grammar.GrammarViewModel
import com.belnenia.braroria.leaderboard.LeaderboardScreen

import settings.SubscriptionStatusView
import settings.UserSubscription
import unnamed.BraroriaViewModel

// Destination contents used by the navigation host
internal object ComposableSingletonsBraroriaNavHostKt {
  /**
   * Arguments are unused; the leaderboard is told to fill the destination.
   */
  val leaderboardDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    LeaderboardScreen(Modifier.fillMaxSize())
  }

  val activityFeedDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ActivityFeedScreen()
  }

  /**
   * The back stack entry is ignored; the status view shows the app's own pro-feature check.
   */
  fun subscriptionDestination(viewModel: BraroriaViewModel): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    SubscriptionStatusView(UserSubscription(viewModel.checkProFeatureStatus()))
  }

  /**
   * toRoute decodes this entry's arguments as GrammarRuleDetailRoute, so this content must only be
   * registered for that route. The ruleId is passed both to the screen and as the remember key.
   */
  val grammarRuleDetailDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
      { backStackEntry ->
    val route = backStackEntry.toRoute<GrammarRuleDetailRoute>()
    // A new view model is created whenever the rule id changes
    val viewModel = remember(route.ruleId) { GrammarViewModel() }
    GrammarRuleDetailScreen(
      route.ruleId,
      Modifier.fillMaxSize(),
      viewModel,
    )
  }
}
