package com.belnenia.braroria.leaderboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.FriendStatus
import com.belnenia.braroria.model.LeaderboardEntry
import com.belnenia.braroria.model.LeaderboardPeriod
import com.belnenia.braroria.model.LeaderboardResponse
import com.belnenia.braroria.model.LeaderboardScope
import com.belnenia.braroria.network.ClassApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.FriendApiService
import network.LeaderboardApiService

/**
 * ViewModel for the Leaderboard screen.
 *
 * Manages leaderboard data loading, tab selection, and friend/challenge actions.
 */
class LeaderboardViewModel : ViewModel() {
    private val apiService = LeaderboardApiService()
    private val classApiService = ClassApiService()
    private val friendApiService = FriendApiService()
    private val globalChallengeService = GlobalChallengeApiService()

    // Tabs state - dynamic list of tabs including classes
    private val _tabs = MutableStateFlow(listOf(
        LeaderboardTab(label = "Global"),
        LeaderboardTab(label = "Friends")
    ))
    val tabs: StateFlow<List<LeaderboardTab>> = _tabs.asStateFlow()

    /**
     * Index 0 is Global, which matches the initial label in _selectedTab.
     */
    private val _selectedTabIndex = MutableStateFlow(0)
    val selectedTabIndex: StateFlow<Int> = _selectedTabIndex.asStateFlow()

    // Label of the selected tab
    private val _selectedTab = MutableStateFlow("Global")
    val selectedTab: StateFlow<String> = _selectedTab.asStateFlow()

    private val _leaderboardResponse = MutableStateFlow<LeaderboardResponse?>(null)
    val leaderboardResponse: StateFlow<LeaderboardResponse?> = _leaderboardResponse.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<AppError?>(null)
    val error: StateFlow<AppError?> = _error.asStateFlow()

    // User interaction state
    private val _selectedUser = MutableStateFlow<LeaderboardEntry?>(null)
    val selectedUser: StateFlow<LeaderboardEntry?> = _selectedUser.asStateFlow()

    private val _friendStatus = MutableStateFlow<FriendStatus?>(null)
    val friendStatus: StateFlow<FriendStatus?> = _friendStatus.asStateFlow()

    private val _isAddingFriend = MutableStateFlow(false)
    val isAddingFriend: StateFlow<Boolean> = _isAddingFriend.asStateFlow()

    // Store the last failed operation for retry
    private var lastFailedOperation: FailedOperation? = null

    // Incremented on each leaderboard load; only the latest load may update state.
    private var loadGeneration = 0

    /**
     * Represents a failed operation that can be retried.
     */
    private sealed class FailedOperation {
        data class LoadLeaderboard(val scope: LeaderboardScope, val period: LeaderboardPeriod) : FailedOperation()
        data class LoadClassLeaderboard(val classId: String) : FailedOperation()
    }

    /**
     * Handles only what escapes the try blocks below, such as a throw from an onSuccess or onError
     * callback or a Throwable that is not an Exception.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        _error.update {
            // Falls back to the exception's class name when it has no message.
            AppError.UnexpectedError(
                "Unexpected error: ${exception.message ?: exception::class.simpleName}"
            )
        }
    }

    /**
     * Both loads launch at once. The global leaderboard does not wait for the class tabs.
     */
    init {
        // Automatically load leaderboard data on ViewModel creation
        loadLeaderboard(LeaderboardScope.GLOBAL, LeaderboardPeriod.WEEKLY)
        // Load enrolled classes to add as tabs
        loadEnrolledClasses()
    }

    /**
     * Load enrolled classes and add them as leaderboard tabs.
     */
    private fun loadEnrolledClasses() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val classes = classApiService.getEnrolledClasses()
                val classTabs = classes
                    .filter { it.leaderboardEnabled && !it.isArchived }
                    .map { LeaderboardTab(label = it.name, classId = it.id) }

                // With no eligible classes, the two default tabs stay as they are.
                if (classTabs.isNotEmpty()) {
                    // Rebuilds from the fixed Global and Friends pair instead of appending, so
                    // Global stays at index 0 and Friends at 1, and a repeated load cannot
                    // duplicate class tabs.
                    _tabs.update { listOf(
                        LeaderboardTab(label = "Global"),
                        LeaderboardTab(label = "Friends")
                    ) + classTabs }
                }
            } catch (e: Exception) {
                // Silently fail - classes are optional
            }
        }
    }

    /**
     * Select a tab by index and update leaderboard accordingly.
     */
    fun selectTabByIndex(index: Int) {
        val currentTabs = _tabs.value
        // An out-of-range index is ignored, and no state changes.
        if (index >= 0 && index < currentTabs.size) {
            _selectedTabIndex.update { index }
            val tab = currentTabs[index]
            _selectedTab.update { tab.label }

            // A classId marks a class tab. For the others, only the label "Global" maps to GLOBAL,
            // and every other label maps to FRIENDS.
            val classId = tab.classId
            if (classId != null) {
                // Class tab - load class leaderboard
                loadClassLeaderboard(classId)
            } else {
                // Global or Friends tab
                val scope = if (tab.label == "Global") LeaderboardScope.GLOBAL else LeaderboardScope.FRIENDS
                loadLeaderboard(scope, LeaderboardPeriod.WEEKLY)
            }
        }
    }

    /**
     * Select a tab by its label and update leaderboard accordingly.
     */
    fun selectTab(tab: String) {
        _selectedTab.update { tab }
        // Find and update the tab index
        val currentTabs = _tabs.value
        // If no tab has this label, the index keeps its old value, while the label and the load
        // still follow the argument.
        val tabIndex = currentTabs.indexOfFirst { it.label == tab }
        if (tabIndex >= 0) {
            _selectedTabIndex.update { tabIndex }
        }

        // Load leaderboard based on selected tab
        val scope = if (tab == "Global") LeaderboardScope.GLOBAL else LeaderboardScope.FRIENDS
        // This path never loads a class leaderboard. Only "Global" gives GLOBAL scope, and any
        // other label, class names included, gives FRIENDS.
        loadLeaderboard(scope, LeaderboardPeriod.WEEKLY)
    }

    /**
     * Load leaderboard data from API.
     */
    fun loadLeaderboard(scope: LeaderboardScope, period: LeaderboardPeriod) {
        // Set before launching, so observers see loading and a cleared error as soon as this
        // returns.
        _isLoading.update { true }
        _error.update { null }

        val generation = ++loadGeneration
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = apiService.getLeaderboard(scope, period)
                if (generation != loadGeneration) return@launch
                _leaderboardResponse.update { response }
                // Clearing on success makes a later retry() reload the selected tab instead of
                // repeating a request that already succeeded.
                lastFailedOperation = null // Clear on success
            } catch (appError: AppError) {
                if (generation != loadGeneration) return@launch
                // Records the exact scope and period so retry() repeats the same request.
                lastFailedOperation = FailedOperation.LoadLeaderboard(scope, period)
                _error.update { appError }
            } catch (exception: Exception) {
                if (generation != loadGeneration) return@launch
                lastFailedOperation = FailedOperation.LoadLeaderboard(scope, period)
                _error.update {
                    AppError.UnexpectedError(
                        "Failed to load leaderboard: ${exception.message ?: exception::class.simpleName}"
                    )
                }
            } finally {
                // Runs on success and on every failure, so the loading flag never stays true after
                // the latest request ends.
                if (generation == loadGeneration) _isLoading.update { false }
            }
        }
    }

    /**
     * Load class leaderboard data.
     */
    private fun loadClassLeaderboard(classId: String) {
        _isLoading.update { true }
        _error.update { null }

        val generation = ++loadGeneration
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = classApiService.getClassLeaderboard(classId)
                if (generation != loadGeneration) return@launch
                _leaderboardResponse.update { response }
                lastFailedOperation = null // Clear on success
            } catch (appError: AppError) {
                if (generation != loadGeneration) return@launch
                lastFailedOperation = FailedOperation.LoadClassLeaderboard(classId)
                _error.update { appError }
            } catch (exception: Exception) {
                if (generation != loadGeneration) return@launch
                lastFailedOperation = FailedOperation.LoadClassLeaderboard(classId)
                _error.update {
                    AppError.UnexpectedError(
                        "Failed to load class leaderboard: ${exception.message ?: exception::class.simpleName}"
                    )
                }
            } finally {
                if (generation == loadGeneration) _isLoading.update { false }
            }
        }
    }

    fun clearError() {
        _error.update { null }
    }

    /**
     * Retry the last failed operation.
     */
    fun retry() {
        _error.update { null }
        // Replays the recorded failure. With nothing recorded, it falls back to the currently
        // selected tab.
        when (val operation = lastFailedOperation) {
            is FailedOperation.LoadLeaderboard -> {
                loadLeaderboard(operation.scope, operation.period)
            }
            is FailedOperation.LoadClassLeaderboard -> {
                loadClassLeaderboard(operation.classId)
            }
            null -> {
                // If no failed operation recorded, reload current tab
                selectTabByIndex(_selectedTabIndex.value)
            }
        }
    }

    /**
     * Called when user clicks on a leaderboard entry.
     * Shows user profile dialog and loads their friend status.
     */
    fun onUserClicked(entry: LeaderboardEntry, currentUserId: String?) {
        // Don't show dialog for own profile
        if (entry.userId == currentUserId) return

        _selectedUser.update { entry }
        // Clears the previous user's status so the dialog shows no stale value while the new
        // status loads.
        _friendStatus.update { null }

        // Load friend status
        loadFriendStatus(entry.userId)
    }

    /**
     * Dismiss the user profile dialog.
     */
    fun dismissUserDialog() {
        _selectedUser.update { null }
        _friendStatus.update { null }
    }

    /**
     * Load friend status for a user.
     */
    private fun loadFriendStatus(userId: String) {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val status = friendApiService.getFriendStatus(userId)
                _friendStatus.update { status }
            } catch (e: Exception) {
                // Any failure is shown as NONE rather than as an error.
                _friendStatus.update { FriendStatus.NONE }
            }
        }
    }

    /**
     * Add selected user as a friend.
     */
    fun addFriend(onSuccess: () -> Unit, onError: (String) -> Unit) {
        // With no selected user, returns without calling either callback, and the flag stays
        // false.
        val userId = _selectedUser.value?.userId ?: return
        _isAddingFriend.update { true }

        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                friendApiService.addFriendById(userId)
                // Set locally after a successful request rather than fetched again.
                _friendStatus.update { FriendStatus.PENDING }
                // The flag is reset before each callback runs, so a callback that throws cannot
                // leave it true.
                _isAddingFriend.update { false }
                onSuccess()
            } catch (exception: AppError) {
                _isAddingFriend.update { false }
                onError(exception.userMessage)
            } catch (e: Exception) {
                _isAddingFriend.update { false }
                onError("Failed to send friend request. Please try again.")
            }
        }
    }

    /**
     * Create a challenge against the selected user.
     *
     * @param gameType The game to challenge in
     * @param difficulty The difficulty level (defaults to MEDIUM)
     * @param onSuccess Callback when challenge is created successfully
     * @param onError Callback when challenge creation fails
     */
    fun createChallenge(
        gameType: String,
        difficulty: String = "MEDIUM",
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // With no selected user, neither callback is called.
        val userId = _selectedUser.value?.userId ?: return
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                globalChallengeService.createChallenge(userId, gameType, difficulty)
                onSuccess()
            } catch (exception: AppError) {
                onError(exception.userMessage)
            } catch (e: Exception) {
                onError("Failed to create challenge. Please try again.")
            }
        }
    }
}
