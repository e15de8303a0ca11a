package com.belnenia.braroria.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.belnenia.braroria.browse.CourseBrowseScreen
import com.belnenia.braroria.browse.CourseBrowseViewModel
import com.belnenia.braroria.community.CommunityTabScreen
import com.belnenia.braroria.friends.FriendsScreen
import com.belnenia.braroria.friends.FriendsViewModel
import com.belnenia.braroria.games.PracticeTabScreen
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

@Composable
private fun AnimatedContentScope.courseBrowseDestination(
    viewModel: BraroriaViewModel,
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    // Falls back to "en" when the repository, its settings or the language is null, so a language
    // key is always available below.
    val lang = viewModel.userSettingsRepository?.settings?.value?.language ?: "en"
    // Keyed by language so each language gets its own view model instance.
    val browseVm: CourseBrowseViewModel =
        viewModel(key = lang) { createCourseBrowseViewModel(lang, this) }
    CourseBrowseScreen(
        onOpenCourse = { id -> onCourseSelected(navController, id) },
        viewModel = browseVm,
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun AnimatedContentScope.practiceDestination(
    navController: NavHostController,
    entry: NavBackStackEntry,
) {
    PracticeTabScreen(
        onTabSelected = { onScreenSelected(navController, it) },
        onPlayMiniGame = { screen, diff -> onPracticeStart(navController, screen, diff) },
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun AnimatedContentScope.communityDestination(
    navController: NavHostController,
    viewModel: BraroriaViewModel,
    pendingFriendRequestCount: Int,
    communityRefreshKey: Int,
    entry: NavBackStackEntry,
) {
    // Routes are the enum constant names, so renaming a BraroriaScreen constant changes its route
    // string. Each navigate call here pushes a new back stack entry.
    CommunityTabScreen(
        onOpenLeaderboard = { navController.navigate(BraroriaScreen.Leaderboard.name) },
        onOpenFriends = { navController.navigate(BraroriaScreen.Friends.name) },
        onOpenActivityFeed = { navController.navigate(BraroriaScreen.ActivityFeed.name) },
        onOpenResources = { navController.navigate(BraroriaScreen.Resources.name) },
        pendingFriendRequestCount = pendingFriendRequestCount,
        onRefreshPendingFriendCount = { viewModel.loadPendingFriendRequestCount() },
        communityRefreshKey = communityRefreshKey,
        modifier = Modifier.fillMaxSize(),
    )
}

@Composable
private fun AnimatedContentScope.friendsDestination(
    viewModel: BraroriaViewModel,
    entry: NavBackStackEntry,
) {
    // remember has no keys, so this instance lasts only while this destination stays in
    // composition and is rebuilt after it leaves, unlike the view model used for browsing.
    val friendsVm = remember { FriendsViewModel(viewModel) }
    FriendsScreen(
        viewModel = friendsVm,
        modifier = Modifier.fillMaxSize(),
    )
}
