/*
 * Holds the home screen's per-user state in three private MutableStateFlows, exposed read-only.
 * Each action launches in viewModelScope and writes its result back to a flow that HomeScreen
 * collects.
 */
package com.belnenia.braroria.tre

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.OnboardingChecklistState
import com.belnenia.braroria.network.ClassApiService
import com.belnenia.braroria.network.OnboardingChecklistApiService
import com.belnenia.braroria.network.joinClass
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The home screen's own data beside what [unnamed.BraroriaViewModel] holds: the getting-started
 * checklist of [userId] and joining a class by its code.
 */
class HomeViewModel(
    private val userId: String,
    private val checklistApiService: OnboardingChecklistApiService = OnboardingChecklistApiService(),
    private val classApiService: ClassApiService = ClassApiService(),
) : ViewModel() {

    /**
     * Null until a load succeeds, and stays null if it fails.
     */
    private val _checklist = MutableStateFlow<OnboardingChecklistState?>(null)
    val checklist: StateFlow<OnboardingChecklistState?> = _checklist.asStateFlow()

    private val _isJoining = MutableStateFlow(false)
    val isJoining: StateFlow<Boolean> = _isJoining.asStateFlow()

    private val _joinError = MutableStateFlow<String?>(null)
    val joinError: StateFlow<String?> = _joinError.asStateFlow()

    /** A failed load leaves the checklist hidden; it is optional on the home screen. */
    fun loadChecklist() {
        viewModelScope.launch {
            try {
                _checklist.value = checklistApiService.getChecklistState(userId)
            } catch (_: Exception) {
            }
        }
    }

    /**
     * The server's answer replaces the local state, so whether the card hides depends on it; a
     * failure leaves the card as it was.
     */
    fun dismissChecklist() {
        viewModelScope.launch {
            try {
                _checklist.value = checklistApiService.dismissChecklist(userId)
            } catch (_: Exception) {
            }
        }
    }

    /** Joins the class with [joinCode] and hands its id to [onJoined]; a failure sets [joinError]. */
    fun joinClass(joinCode: String, onJoined: (classId: String) -> Unit) {
        // Set before launching, so the dialog shows loading and drops the old error at the moment
        // of the tap.
        _isJoining.value = true
        _joinError.value = null
        viewModelScope.launch {
            try {
                val joined = classApiService.joinClass(joinCode)
                // Reached only when the join call returns, so onJoined never runs after a failure.
                onJoined(joined.id)
            } catch (e: AppError) {
                // AppError carries a user-facing message; any other exception shows its own
                // message or the fallback "Join failed".
                _joinError.value = e.userMessage
            } catch (e: Exception) {
                _joinError.value = e.message ?: "Join failed"
            } finally {
                // Runs on every outcome, success included, so the loading flag never stays on.
                _isJoining.value = false
            }
        }
    }

    fun clearJoinError() {
        _joinError.value = null
    }
}
