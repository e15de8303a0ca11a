package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.cash.sqldelight.db.SqlDriver
import authentication.AuthenticationView
import com.belnenia.braroria.analytics.LocalAnalyticsService
import com.belnenia.braroria.analytics.WebConsentBanner
import com.belnenia.braroria.analytics.readWebConsent
import com.belnenia.braroria.analytics.rememberAnalyticsService
import com.belnenia.braroria.authentication.AuthenticationViewModel
import com.belnenia.braroria.authentication.EmailVerificationView
import com.belnenia.braroria.config.PlatformConfig
import com.belnenia.braroria.crash.rememberCrashReportingManager
import com.belnenia.braroria.onboarding.OnboardingViewModel
import com.belnenia.braroria.onboarding.OnboardingWizard
import com.belnenia.braroria.service.LocalStorageService
import com.belnenia.braroria.settings.UserSettingsRepository
import com.belnenia.braroria.sync.SyncManager
import com.belnenia.braroria.utils.ConnectivityMonitor
import com.belnenia.braroria.utils.rememberConnectivityMonitor
import com.belnenia.patron.Yeth
import braroria.composeapp.generated.resources.Res
import braroria.composeapp.generated.resources.app_icon
import org.jetbrains.compose.resources.painterResource
import resources.GisBraroria
import resources.BraroriaColors
import tre.MainScreen

/**
 * Root composable of the application.
 *
 * @param sqlDriver platform-provided SQLDelight driver for local storage
 * @param authenticationViewModel shared authentication state. Defaults to a ViewModel
 *        created with [sqlDriver].
 * @param serverUrl optional server URL override. When non-null, sets
 *        [BraroriaConfig.serverUrl].
 * @param onReady called whenever authentication has finished loading.
 */
@Composable
fun App(
    sqlDriver: SqlDriver?,
    authenticationViewModel: AuthenticationViewModel = viewModel {
        // Created once per ViewModelStoreOwner, so a later change of sqlDriver does not reach an
        // existing default ViewModel.
        AuthenticationViewModel(sqlDriver = sqlDriver)
    },
    serverUrl: String? = null,
    onReady: () -> Unit = {},
) {
    // This writes global config on every recomposition with a non-null value. A null value leaves
    // the previous setting in place.
    if (serverUrl != null) {
        BraroriaConfig.serverUrl = serverUrl
    }
    // Cross-platform crash reporting.
    val crashReporting = rememberCrashReportingManager()
    LaunchedEffect(Unit) {
        crashReporting.initialize()
        // These keys record only whether the config values are present, so reports can show setup
        // problems.
        crashReporting.logCustomKey("firebase_api_key_set", (!PlatformConfig.firebaseApiKey.isBlank()).toString())
        crashReporting.logCustomKey("firebase_api_key_prefix", PlatformConfig.firebaseApiKey.take(10))
        crashReporting.logCustomKey("firebase_db_url_set", (!PlatformConfig.firebaseDatabaseUrl.isBlank()).toString())
    }

    val analyticsService = rememberAnalyticsService()
    LaunchedEffect(Unit) {
        analyticsService.initialize()
        // Seed from existing web consent (if any)
        val existing = readWebConsent()
        if (existing != null) {
            // Any value other than "granted" disables analytics. With no stored consent, the
            // service keeps its initial state.
            analyticsService.enabled = existing == "granted"
        }
    }

    val authUi by authenticationViewModel.uiState.collectAsState()

    // Notify caller when auth initialization is complete (profile found or not).
    LaunchedEffect(authUi.loading) {
        // Keyed on loading, so this also runs on first composition when loading is already false.
        // It runs again each time loading returns to false.
        if (!authUi.loading) onReady()
    }

    CompositionLocalProvider(LocalAnalyticsService provides analyticsService) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        val loading = authUi.loading
        if (loading) {
            // Splash screen — show app icon while authentication is loading.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(BraroriaColors.paper),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Image(
                    painter = painterResource(Res.drawable.app_icon),
                    contentDescription = null,
                    modifier = Modifier.size(120.dp).clip(CircleShape),
                )
            }
        } else {
            val profile = authUi.userProfile
            if (profile == null) {
                // Sign-in has no user settings yet, so the language is fixed to English.
                GisBraroria(
                    selectedYeth = Yeth.English,
                ) {
                    AuthenticationView(authenticationViewModel)
                }
            } else {
                // Onboarding is shown until the profile has completed it.
                val showOnboarding = remember { mutableStateOf(!profile.onboardingCompleted) }
                // Choices made during onboarding, handed on to the settings and the main ViewModel.
                val pendingOnboardingYeth = remember { mutableStateOf<Yeth?>(null) }
                val pendingOnboardingTheme = remember { mutableStateOf<String?>(null) }
                val pendingOnboardingDailyGoal = remember { mutableStateOf<Int?>(null) }
                // Crash reports are tied to the signed-in user and cleared when the user changes.
                androidx.compose.runtime.LaunchedEffect(profile.id) {
                    SetCrashUserIdAction(crashReporting, profile)(this)
                }
                DisposableEffect(profile.id) {
                    // Runs when the user id changes or the profile branch leaves composition, so
                    // sign-out also clears the crash-report user.
                    ClearCrashUserIdEffect(crashReporting)
                }

                when {
                    // Only an explicit false blocks the user. A null verification state falls
                    // through to onboarding or the main screen.
                    authUi.emailVerified == false ->
                        GisBraroria(
                            selectedYeth = Yeth.English,
                        ) {
                            EmailVerificationView(profile.email, authenticationViewModel)
                        }
                    showOnboarding.value -> {
                        // Keyed on the profile object, so a changed profile starts onboarding over
                        // with a fresh ViewModel.
                        val onboardingVm = remember(profile) {
                            OnboardingViewModel(userProfile = profile)
                        }
                        val onboardingState by onboardingVm.uiState.collectAsState()
                        GisBraroria(
                            selectedYeth = onboardingState.selectedYeth,
                            themeFamily = onboardingState.selectedTheme,
                        ) {
                            OnboardingWizard(
                                viewModel = onboardingVm,
                                onComplete = {
                                    pendingOnboardingYeth.value = onboardingState.selectedYeth
                                    pendingOnboardingTheme.value = onboardingState.selectedTheme
                                    pendingOnboardingDailyGoal.value = onboardingState.dailyGoal
                                    showOnboarding.value = false
                                },
                            )
                        }
                    }
                    else -> {
                        // With no sqlDriver, this is null, and so are the sync manager and
                        // settings repository. The effects below then do nothing.
                        val localStorageService = remember(profile.id, sqlDriver) { sqlDriver?.let { LocalStorageService(it) } }
                        val connectivityMonitor: ConnectivityMonitor = rememberConnectivityMonitor()
                        // Uses the same keys as localStorageService, so all three are rebuilt
                        // together for a new user or driver.
                        val syncManager = remember(profile.id, sqlDriver) {
                            localStorageService?.let { SyncManager(localStorageService = it, connectivityMonitor = connectivityMonitor, userId = profile.id) }
                        }
                        val userSettingsRepository = remember(profile.id, sqlDriver) {
                            localStorageService?.let { svc -> syncManager?.let { UserSettingsRepository(localStorageService = svc, syncManager = it, userId = profile.id) } }
                        }

                        // A key change cancels the previous coroutine before initialize runs
                        // again for the new manager. The first sync pulls the server's settings
                        // into local storage, so the repository loads them after it.
                        androidx.compose.runtime.LaunchedEffect(profile.id, syncManager, userSettingsRepository) {
                            InitializeSyncAction(syncManager)(this)
                            // Applies the choices made during onboarding to the user settings.
                            // Settings are loaded first. The pending values are null when
                            // onboarding was already completed, so no settings are written. They
                            // are never cleared, so a new repository gets them again.
                            UpdatePendingOnboardingAction(
                                userSettingsRepository,
                                pendingOnboardingYeth,
                                pendingOnboardingTheme,
                                pendingOnboardingDailyGoal,
                            )(this)
                        }
                        // Sync analytics enabled state from user settings.
                        androidx.compose.runtime.LaunchedEffect(profile.id, userSettingsRepository, analyticsService) {
                            // Analytics enablement has three writers: web consent, the banner and
                            // user settings. The last one to run wins.
                            userSettingsRepository?.settings?.collect(AnalyticsEnabledCollector(analyticsService))
                        }
                        androidx.compose.runtime.DisposableEffect(profile.id, syncManager) {
                            ShutdownSyncEffect(syncManager)
                        }

                        val analytics = LocalAnalyticsService.current
                        // Keyed per user id and settings repository, so a different user, or the
                        // same user signed in again, gets a separate ViewModel from the store. The
                        // factory runs only on first creation, which is why the
                        // pending onboarding values must be set before this branch composes.
                        val viewModel = androidx.lifecycle.viewmodel.compose.viewModel(
                            key = "braroria_${profile.id}_${userSettingsRepository.hashCode()}"
                        ) {
                            BraroriaViewModel(
                                userProfile = profile,
                                authenticationViewModel = authenticationViewModel,
                                userSettingsRepository = userSettingsRepository,
                                initialTheme = pendingOnboardingTheme.value,
                                initialYeth = pendingOnboardingYeth.value,
                                analyticsService = analytics,
                            )
                        }
                        val state by viewModel.uiState.collectAsState()
                        GisBraroria(
                            selectedYeth = state.yeth,
                            themeFamily = state.theme,
                            enableHapticFeedback = state.enableHapticFeedback,
                            reduceAnimations = state.reduceAnimations,
                        ) {
                            MainScreen(viewModel = viewModel)
                        }
                    }
                }
            }
        }
        // Placed after every branch in the Box, so the banner draws on top of any screen,
        // including the splash.
        WebConsentBanner(
            onChange = { granted -> analyticsService.enabled = granted },
        )
    }
    } // end CompositionLocalProvider(LocalAnalyticsService)
}

// Lowercases every word and capitalizes its first letter.
fun String.capitalizeWords(delimiter: String = " "): String =
    split(delimiter).joinToString(delimiter) { it.lowercase().replaceFirstChar(Char::titlecaseChar) }
