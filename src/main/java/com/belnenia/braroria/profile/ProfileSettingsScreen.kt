/*
 * Builds the settings page as headed sections of card descriptions, then draws each card. Current
 * values come from the shared view model's UI state. Every change is launched on the screen's
 * coroutine scope as a repository call, and the screen waits for the new state to flow back rather
 * than changing itself. Toggle cards send the inverse of the value shown, selector cards map the
 * picked label back to a stored value, and navigation cards hand a screen to onNavigate. When the
 * view model has no repository, taps do nothing.
 */
package com.belnenia.braroria.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Vibration
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnenia.braroria.settings.UserSettingsRepository
import com.belnenia.patron.Yeth
import kotlinx.coroutines.launch
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources
import settings.SettingsCardData
import settings.SettingsCardType
import unnamed.BraroriaScreen
import unnamed.BraroriaViewModel

/**
 * Settings page: language, theme, learning, accessibility, notifications and privacy. Each choice
 * is written through [UserSettingsRepository] (stored locally and queued for sync); the screen
 * shows the state the shared view model collects from it.
 */
@Composable
fun ProfileSettingsScreen(
    onNavigate: (BraroriaScreen) -> Unit,
    sharedViewModel: BraroriaViewModel,
    modifier: Modifier = Modifier,
) {
    val colors = LocalBraroriaColors.current
    val s = LocalStringResources.current
    // Each new state recomposes the screen, which rebuilds every card with fresh values and
    // callbacks.
    val state by sharedViewModel.uiState.collectAsState()
    // Read on every composition; while it is null, every write does nothing.
    val repo = sharedViewModel.userSettingsRepository
    // The scope belongs to this composition, so a write still running when the screen leaves is
    // cancelled.
    val scope = rememberCoroutineScope()
    // Runs a repository action as a receiver lambda in a new coroutine, so callbacks can call
    // update methods directly, e.g. write { updateTheme(key) }.
    val write: (suspend UserSettingsRepository.() -> Unit) -> Unit = { action -> repo?.let { scope.launch { it.action() } } }
    // The card's onClick sends !checked, the value it was built with. Two taps before the state
    // refreshes therefore send the same value twice rather than flipping back. The description is
    // on or off to match checked.
    fun toggle(title: String, on: String, off: String, icon: androidx.compose.ui.graphics.vector.ImageVector, checked: Boolean, set: suspend UserSettingsRepository.(Boolean) -> Unit) =
        SettingsCardData(title, if (checked) on else off, icon, checked = checked, showSwitch = true, onClick = { write { set(!checked) } })
    // Shows options as chips and calls onSelect with the picked label; selected must equal one of
    // the options exactly for its chip to show as selected.
    fun selector(title: String, description: String, icon: androidx.compose.ui.graphics.vector.ImageVector, options: List<String>, selected: String, onSelect: (String) -> Unit) =
        SettingsCardData(title, description, icon, SettingsCardType.SELECTOR, options = options, selectedOption = selected, onOptionSelected = onSelect)

    // Pairs of stored key and shown label; the dusk label stores "evening", the same value
    // ThemeOption.DUSK uses.
    val themes = listOf("day" to s.dayMode, "evening" to s.duskMode, "night" to s.nightMode)
    // Language shows Yeth.Kernewek as the Kernewek chip and anything else as English. The theme
    // chip falls back to the day label when state.theme matches no key, and a label with no key is
    // ignored. Goal and speed chips go through strings: a targetDailyXp of 50 prints "50" and
    // selects that chip, 40 selects none, and a picked "1.25" is parsed back with toFloat. A null
    // reminder time becomes "" and selects no chip. The analytics toggle shows the same
    // description either way.
    val sections = listOf(
        s.settingsGeneral to listOf(
            selector(s.language, if (state.yeth == Yeth.Kernewek) s.currentlyKernewek else s.currentlyEnglish, Icons.Filled.Language,
                listOf("English", "Kernewek"), if (state.yeth == Yeth.Kernewek) "Kernewek" else "English") { choice ->
                write { updateLanguage(if (choice == "Kernewek") Yeth.Kernewek else Yeth.English) }
            },
            selector(s.theme, s.themeDescription, Icons.Filled.Palette, themes.map { it.second },
                themes.firstOrNull { it.first == state.theme }?.second ?: s.dayMode) { label ->
                themes.firstOrNull { it.second == label }?.let { (key, _) -> write { updateTheme(key) } }
            },
            SettingsCardData(s.account, s.accountDetails, Icons.Filled.AccountCircle, SettingsCardType.NAVIGATION, onClick = { onNavigate(BraroriaScreen.Account) }),
            SettingsCardData(s.subscription, s.subscription, Icons.Filled.Star, SettingsCardType.NAVIGATION, onClick = { onNavigate(BraroriaScreen.Subscription) }),
        ),
        s.settingsLearning to listOf(
            selector(s.dailyGoal, s.dailyGoalDescription, Icons.Filled.EmojiEvents, listOf("10", "20", "30", "50", "100"), state.targetDailyXp.toString()) { xp ->
                write { updateTargetDailyXp(xp.toInt()) }
            },
            toggle(s.hapticFeedback, s.hapticFeedbackEnabled, s.hapticFeedbackDisabled, Icons.Filled.Vibration, state.enableHapticFeedback) { updateHapticFeedback(it) },
            toggle(s.autoPlayAudio, s.autoPlayAudioEnabled, s.autoPlayAudioDisabled, Icons.Filled.VolumeUp, state.enableAudioAutoPlay) { updateAudioAutoPlay(it) },
            toggle(s.skipAudioQuestions, s.skipAudioQuestionsEnabled, s.skipAudioQuestionsDisabled, Icons.Filled.VolumeUp, state.skipAudioQuestions) { updateSkipAudioQuestions(it) },
            selector(s.audioPlaybackSpeed, s.audioPlaybackSpeedDescription, Icons.Filled.Speed, listOf("0.75", "1.0", "1.25"), state.audioPlaybackSpeed.toString()) { speed ->
                write { updateAudioPlaybackSpeed(speed.toFloat()) }
            },
        ),
        s.settingsAccessibility to listOf(
            toggle(s.reduceAnimations, s.reduceAnimationsEnabled, s.reduceAnimationsDisabled, Icons.Filled.AccessibilityNew, state.reduceAnimations) { updateReduceAnimations(it) },
        ),
        s.settingsNotifications to listOf(
            toggle(s.dailyReminders, s.dailyRemindersEnabled, s.dailyRemindersDisabled, Icons.Filled.Notifications, state.dailyReminderEnabled) { updateDailyReminderEnabled(it) },
            selector(s.dailyReminderTime, s.dailyReminderTimeDescription, Icons.Filled.Schedule, listOf("08:00", "09:00", "12:00", "18:00", "20:00"), state.dailyReminderTime ?: "") { time ->
                write { updateDailyReminderTime(time) }
            },
            toggle(s.streakWarnings, s.streakWarningsEnabled, s.streakWarningsDisabled, Icons.Filled.Notifications, state.streakWarningsEnabled) { updateStreakWarningsEnabled(it) },
            toggle(s.achievementNotifications, s.achievementNotificationsEnabled, s.achievementNotificationsDisabled, Icons.Filled.EmojiEvents, state.achievementNotificationsEnabled) { updateAchievementNotificationsEnabled(it) },
            toggle(s.dailyGoalNotifications, s.dailyGoalNotificationsEnabled, s.dailyGoalNotificationsDisabled, Icons.Filled.Notifications, state.dailyGoalNotificationsEnabled) { updateDailyGoalNotificationsEnabled(it) },
            toggle(s.socialNotifications, s.socialNotificationsEnabled, s.socialNotificationsDisabled, Icons.Filled.People, state.socialNotificationsEnabled) { updateSocialNotificationsEnabled(it) },
            toggle(s.weeklySummary, s.weeklySummaryEnabled, s.weeklySummaryDisabled, Icons.Filled.Notifications, state.weeklySummaryEnabled) { updateWeeklySummaryEnabled(it) },
        ),
        s.settingsPrivacy to listOf(
            toggle(s.privacy, s.hiddenFromLeaderboards, s.visibleOnLeaderboards, Icons.Filled.Leaderboard, state.optOutOfLeaderboards) { updateOptOutOfLeaderboards(it) },
            toggle(s.showActivityToFriends, s.activityVisibleToFriends, s.activityHiddenFromFriends, Icons.Filled.People, state.showActivityToFriends) { updateShowActivityToFriends(it) },
            toggle(s.progressSharing, s.progressSharingEnabled, s.progressSharingDisabled, Icons.Filled.Share, state.allowProgressSharing) { updateAllowProgressSharing(it) },
            toggle(s.analyticsToggleLabel, s.analyticsToggleDescription, s.analyticsToggleDescription, Icons.Filled.Analytics, state.analyticsEnabled) { updateAnalyticsEnabled(it) },
        ),
    )

    // Padding is applied after verticalScroll, so it scrolls along with the content.
    Column(
        modifier = modifier.background(colors.primaryBackground).verticalScroll(rememberScrollState()).padding(BraroriaSpacing.l),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The content is capped at 700 dp and centred by the outer column, so cards keep a
        // readable width in wide windows.
        Column(Modifier.widthIn(max = 700.dp).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)) {
            Text(s.settings, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = colors.primaryText)
            // Each pair gives a heading and its cards, drawn in list order; the heading's top
            // padding separates sections.
            for ((heading, cards) in sections) {
                Text(heading, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = colors.secondaryText,
                    modifier = Modifier.padding(top = BraroriaSpacing.m))
                cards.forEach { SettingsCard(it) }
            }
        }
    }
}

/**
 * Draws one card: an icon, a title and a description, then a trailing control chosen by type, and
 * for selectors a row of chips underneath.
 */
@Composable
private fun SettingsCard(data: SettingsCardData) {
    val colors = LocalBraroriaColors.current
    Card(
        modifier = Modifier.fillMaxWidth().then(if (data.onClick != null) Modifier.clickable { data.onClick.invoke() } else Modifier),
        colors = CardDefaults.cardColors(containerColor = colors.cardBackground)
    ) {
        Column(Modifier.fillMaxWidth().padding(BraroriaSpacing.m)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)) {
                Icon(data.icon, contentDescription = null, tint = colors.primaryText)
                // weight(1f) gives the texts all the width left beside the icon and trailing
                // control, so long descriptions wrap instead of pushing the control off.
                Column(Modifier.weight(1f)) {
                    Text(data.title, style = MaterialTheme.typography.titleSmall, color = colors.primaryText)
                    Text(data.description, style = MaterialTheme.typography.bodySmall, color = colors.secondaryText)
                }
                when (data.type) {
                    // The switch ignores the value it is handed and calls onClick, which already
                    // sends the inverse of checked.
                    SettingsCardType.TOGGLE -> if (data.showSwitch) Switch(checked = data.checked, onCheckedChange = { data.onClick?.invoke() })
                    SettingsCardType.NAVIGATION -> Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = colors.secondaryText)
                    // Selectors have no trailing control; their chips are drawn below the row.
                    SettingsCardType.SELECTOR -> Unit
                }
            }
            if (data.type == SettingsCardType.SELECTOR) {
                Row(horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.s), modifier = Modifier.padding(top = BraroriaSpacing.s)) {
                    // A chip is selected only when its text equals selectedOption. A tap passes
                    // the chip's text to onOptionSelected.
                    data.options.forEach { option ->
                        FilterChip(
                            selected = option == data.selectedOption,
                            onClick = { data.onOptionSelected?.invoke(option) },
                            label = { Text(option) },
                            colors = FilterChipDefaults.filterChipColors(
                                labelColor = colors.primaryText,
                                selectedContainerColor = colors.pillGradientSelectedStart,
                                selectedLabelColor = colors.answerOptionContent
                            )
                        )
                    }
                }
            }
        }
    }
}
