/*
 * Holds the user's head-to-head challenges for the Community hub in three state flows: pending,
 * active and history. loadChallenges starts one coroutine per list, and each writes only its own
 * flow when its call succeeds. The screen collects the read-only views.
 */
package com.belnenia.braroria.community

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.GlobalChallengeData
import com.belnenia.braroria.network.GlobalChallengeApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The user's head-to-head challenges for the Community hub: pending, active and finished. */
class CommunityViewModel(
    private val challengeApiService: GlobalChallengeApiService = GlobalChallengeApiService(),
) : ViewModel() {

    /**
     * Each list starts empty and only this class writes it. The public property exposes it
     * read-only.
     */
    private val _pendingChallenges = MutableStateFlow<List<GlobalChallengeData>>(emptyList())
    val pendingChallenges: StateFlow<List<GlobalChallengeData>> = _pendingChallenges.asStateFlow()

    private val _activeChallenges = MutableStateFlow<List<GlobalChallengeData>>(emptyList())
    val activeChallenges: StateFlow<List<GlobalChallengeData>> = _activeChallenges.asStateFlow()

    private val _challengeHistory = MutableStateFlow<List<GlobalChallengeData>>(emptyList())
    val challengeHistory: StateFlow<List<GlobalChallengeData>> = _challengeHistory.asStateFlow()

    /** Each list loads on its own; a failed one keeps its last value. */
    fun loadChallenges() {
        // Three separate coroutines, so a slow or failing call never delays or blanks the other
        // two lists. An exception is swallowed and leaves no error state.
        viewModelScope.launch {
            try { _pendingChallenges.value = challengeApiService.getPendingChallenges().challenges } catch (_: Exception) {}
        }
        viewModelScope.launch {
            try { _activeChallenges.value = challengeApiService.getActiveChallenges().challenges } catch (_: Exception) {}
        }
        viewModelScope.launch {
            // The history holds at most the 10 entries the limit asks for.
            try { _challengeHistory.value = challengeApiService.getChallengeHistory(limit = 10).challenges } catch (_: Exception) {}
        }
    }
}
