/*
 * Loads the home, streak, community-badge and version data the main screens show, and exposes each
 * as its own state flow. Alongside these sits a combined KwysvaState that tracks the signed-in
 * profile and the settings. Every loader runs through load, which launches on viewModelScope with
 * one shared exception handler, so a call returns at once and its result arrives later on a flow.
 * Construction already starts the settings and sign-in collectors plus three fetches, and the
 * screens call the other fetches when they need them.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.authentication.AuthenticationViewModel
import com.belnenia.braroria.config.PlatformInfo
import com.belnenia.braroria.model.ActiveCourseItem
import com.belnenia.braroria.model.CourseBrowseItem
import com.belnenia.braroria.model.DailyGoalData
import com.belnenia.braroria.model.StreakData
import com.belnenia.braroria.model.VersionCheckResponse
import com.belnenia.braroria.model.WeeklyProgressData
import com.belnenia.braroria.network.ActiveCoursesApiService
import com.belnenia.braroria.network.GameAchievementApiService
import com.belnenia.braroria.network.RecommendationApiService
import com.belnenia.braroria.network.VersionCheckApiService
import com.belnenia.braroria.settings.UserSettingsRepository
import com.belnenia.patron.Yeth
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import model.RecommendationResponse
import model.game.KwysvaState
import network.CourseBrowseApiService
import network.FriendApiService
import network.StreakApiService

/**
 * The app's shared view model, one per signed-in user. [uiState] holds the user and the settings
 * (filled by [collectSettings]); the other flows hold what the home, community and profile tabs
 * and the main screen load through the API services. Failed loads keep the last value and are
 * printed by [BraroriaExceptionHandler].
 */
class BraroriaViewModel(
    userProfile: UserProfile,
    val authenticationViewModel: AuthenticationViewModel,
    val userSettingsRepository: UserSettingsRepository?,
    initialTheme: String? = null,
    initialYeth: Yeth? = null,
    private val analyticsService: AnalyticsService? = null,
    private val streakApiService: StreakApiService = StreakApiService(),
    private val activeCoursesApiService: ActiveCoursesApiService = ActiveCoursesApiService(),
    private val courseBrowseApiService: CourseBrowseApiService = CourseBrowseApiService(),
    private val recommendationApiService: RecommendationApiService = RecommendationApiService(),
    private val versionCheckApiService: VersionCheckApiService = VersionCheckApiService(),
    private val friendApiService: FriendApiService = FriendApiService(),
    private val gameAchievementApiService: GameAchievementApiService = GameAchievementApiService(),
) : ViewModel() {

    /**
     * Every coroutine started by load uses this handler, so a failing API call ends only its own
     * launch and leaves the flows as they were.
     */
    private val exceptionHandler = BraroriaExceptionHandler(CoroutineExceptionHandler)

    // Internal so collectSettings (BraroriaViewModelSettings.kt) can write it.
    internal val _uiState = MutableStateFlow(
        KwysvaState().let {
            // Starts from KwysvaState's defaults. A null initialTheme or initialYeth keeps the
            // default, and a given one replaces it before any settings arrive.
            it.copy(
                user = userProfile,
                theme = initialTheme ?: it.theme,
                yeth = initialYeth ?: it.yeth,
            )
        }
    )
    val uiState: StateFlow<KwysvaState> = _uiState.asStateFlow()

    // Replays the last request, so one made before the main screen collects is not lost.
    private val _refreshHomeTrigger = MutableSharedFlow<Unit>(replay = 1)
    val refreshHomeTrigger: SharedFlow<Unit> = _refreshHomeTrigger.asSharedFlow()

    private val _activeCourses = MutableStateFlow<List<ActiveCourseItem>>(emptyList())
    val activeCourses: StateFlow<List<ActiveCourseItem>> = _activeCourses.asStateFlow()

    private val _recommendedCourses = MutableStateFlow<List<CourseBrowseItem>>(emptyList())
    val recommendedCourses: StateFlow<List<CourseBrowseItem>> = _recommendedCourses.asStateFlow()

    private val _recommendations = MutableStateFlow<RecommendationResponse?>(null)
    val recommendations: StateFlow<RecommendationResponse?> = _recommendations.asStateFlow()

    private val _streakData = MutableStateFlow<StreakData?>(null)
    val streakData: StateFlow<StreakData?> = _streakData.asStateFlow()

    private val _dailyGoal = MutableStateFlow<DailyGoalData?>(null)
    val dailyGoal: StateFlow<DailyGoalData?> = _dailyGoal.asStateFlow()

    private val _weeklyProgress = MutableStateFlow<WeeklyProgressData?>(null)
    val weeklyProgress: StateFlow<WeeklyProgressData?> = _weeklyProgress.asStateFlow()

    private val _uncelebratedMilestones = MutableStateFlow<List<Int>>(emptyList())
    val uncelebratedMilestones: StateFlow<List<Int>> = _uncelebratedMilestones.asStateFlow()

    private val _versionCheckResult = MutableStateFlow<VersionCheckResponse?>(null)
    val versionCheckResult: StateFlow<VersionCheckResponse?> = _versionCheckResult.asStateFlow()

    private val _pendingFriendRequestCount = MutableStateFlow(0)
    val pendingFriendRequestCount: StateFlow<Int> = _pendingFriendRequestCount.asStateFlow()

    private val _uncelebratedAchievementCount = MutableStateFlow(0)
    val uncelebratedAchievementCount: StateFlow<Int> = _uncelebratedAchievementCount.asStateFlow()

    init {
        // Settings are collected only when a repository is given. Without one, uiState keeps the
        // initial theme and yeth, and language() stays at en.
        userSettingsRepository?.let { repo -> load { collectSettings(repo) } }
        // A name or picture change reaches the profile shown here through the sign-in state.
        load {
            // A StateFlow collect never completes, so this runs until the view model is cleared. A
            // sign-in state with no profile, such as after sign-out, leaves the last user in
            // uiState.
            authenticationViewModel.uiState.collect { auth ->
                auth.userProfile?.let { profile -> _uiState.update { it.copy(user = profile) } }
            }
        }
        // The main screen's badges, streak and milestone celebration show from the start.
        loadPendingFriendRequestCount()
        // Like the call above it, this launches on its own, so the badge counts and the streak
        // arrive in whatever order their requests finish.
        loadUncelebratedAchievementCount()
        fetchStreakData()
    }

    private fun load(block: suspend () -> Unit) {
        // The block's writes to the flows come after its awaited calls, so an exception skips
        // them. Because the launch is not awaited, callers get no result or error back.
        viewModelScope.launch(exceptionHandler) { block() }
    }

    // Course lists follow the app language; "en" until settings are loaded.
    private fun language(): String = userSettingsRepository?.settings?.value?.language ?: "en"

    /** Asks the home screen to re-fetch its data (collected by tre's collectHomeRefresh). */
    fun refreshHomeData() {
        // tryEmit does not suspend, so this works from a plain click handler, and the replay slot
        // keeps the request for a collector that subscribes later.
        _refreshHomeTrigger.tryEmit(Unit)
    }

    fun fetchActiveCourses() = load {
        // The language is read when the launch runs, so after a language change the list stays in
        // the old language until this is called again.
        _activeCourses.value = activeCoursesApiService.getActiveCourses(language())
    }

    /** The most popular courses of the catalogue. */
    fun fetchRecommendedCourses() = load {
        // Asks for five courses sorted by popularity in the current language and keeps only the
        // data list of the answer.
        _recommendedCourses.value =
            courseBrowseApiService.getBrowseCourses(sortBy = "popular", language = language(), limit = 5).data
    }

    fun fetchRecommendations() = load {
        _recommendations.value = recommendationApiService.fetchRecommendations()
    }

    /** The streak, then the streak milestones not yet celebrated. */
    fun fetchStreakData() = load {
        // The two requests run in order inside one launch. If the streak request throws, the
        // milestones are not fetched and both flows keep their old values.
        _streakData.value = streakApiService.getStreak()
        _uncelebratedMilestones.value = streakApiService.getUncelebratedMilestones()
    }

    fun fetchDailyGoal() = load {
        _dailyGoal.value = streakApiService.getDailyGoal()
    }

    fun fetchWeeklyProgress() = load {
        _weeklyProgress.value = streakApiService.getWeeklyProgress()
    }

    /** Spends a streak freeze; the streak is reloaded when one was used. */
    fun useStreakFreeze() = load {
        // A failed or refused freeze leaves the shown streak as it was; only a success triggers
        // the second request.
        if (streakApiService.useFreeze().success) {
            _streakData.value = streakApiService.getStreak()
        }
    }

    fun celebrateMilestone(milestone: Int) = load {
        streakApiService.celebrateMilestone(milestone)
        // The milestone leaves the local list only after the server call returns, so a thrown
        // error keeps it there for another try. List minus an element drops its first occurrence:
        // for example, [7, 30] minus 7 gives [30].
        _uncelebratedMilestones.update { it - milestone }
    }

    fun loadVersionCheck() = load {
        _versionCheckResult.value =
            versionCheckApiService.checkVersion(PlatformInfo.platformName, PlatformInfo.appVersion)
    }

    fun loadPendingFriendRequestCount() = load {
        // The badge is the size of the pending list the service returns, so three requests give 3;
        // the list itself is not kept.
        _pendingFriendRequestCount.value = friendApiService.getPendingRequests().friends.size
    }

    /** The community badge is the only community data held here, so it is what gets reloaded. */
    fun refreshLeaderboards() = loadPendingFriendRequestCount()

    fun loadUncelebratedAchievementCount() = load {
        // Only the count of uncelebrated achievements is stored, not the achievements themselves.
        _uncelebratedAchievementCount.value =
            gameAchievementApiService.getUncelebratedAchievements().achievements.size
    }

    /** No billing service exists, so pro features are never unlocked. */
    fun checkProFeatureStatus(): Boolean = false
}
