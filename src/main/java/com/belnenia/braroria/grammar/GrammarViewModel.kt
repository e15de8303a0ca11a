/*
 * Drives the grammar screens: it fetches paged grammar rules, one rule's detail, answer grading
 * and progress from GrammarApiService, and publishes each into its own StateFlow for the UI to
 * observe. Each action sets a loading flag at once, then launches a coroutine in viewModelScope
 * that writes back either the result or an AppError. Every failure records what was attempted in
 * one shared slot so retry can replay it, and every success clears that slot. A fresh rule load
 * cancels any page append still in flight, and one-off navigation requests go out through a
 * SharedFlow.
 */
package com.belnenia.braroria.grammar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.GrammarCategory
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarExerciseSubmitRequest
import com.belnenia.braroria.network.GrammarApiService
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GrammarViewModel(
    private val grammarApiService: GrammarApiService = GrammarApiService()
) : ViewModel() {
    
    /**
     * What retry can replay; each case carries just the inputs needed to repeat the call.
     */
    private sealed class FailedOperation {
        data object LoadRules : FailedOperation()
        data class LoadRuleDetail(val ruleId: String) : FailedOperation()
        data class SubmitAnswer(val request: GrammarExerciseSubmitRequest) : FailedOperation()
        data object LoadProgress : FailedOperation()
    }
    
    /**
     * A single slot shared by all four areas, so only the most recent failure is kept, and a
     * success in any area (rules, detail, submit, progress) wipes a failure recorded by another.
     */
    private var lastFailedOperation: FailedOperation? = null
    /**
     * Held so a full reload can cancel an append that would otherwise add an old page onto the new
     * list.
     */
    private var loadMoreJob: Job? = null
    private var loadRulesJob: Job? = null
    
    // State flows
    private val _referenceState = MutableStateFlow(GrammarReferenceState())
    val referenceState: StateFlow<GrammarReferenceState> = _referenceState.asStateFlow()
    
    private val _ruleDetailState = MutableStateFlow(GrammarRuleDetailState())
    val ruleDetailState: StateFlow<GrammarRuleDetailState> = _ruleDetailState.asStateFlow()
    
    private val _exerciseState = MutableStateFlow(GrammarExerciseState())
    val exerciseState: StateFlow<GrammarExerciseState> = _exerciseState.asStateFlow()
    
    private val _progressState = MutableStateFlow(GrammarProgressState())
    val progressState: StateFlow<GrammarProgressState> = _progressState.asStateFlow()
    
    // Navigation events
    private val _navigationEvents = MutableSharedFlow<GrammarNavigationEvent>()
    val navigationEvents: SharedFlow<GrammarNavigationEvent> = _navigationEvents.asSharedFlow()
    
    // Exception handler for coroutines
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        _referenceState.update {
            it.copy(
                error = AppError.UnexpectedError("Unexpected error: ${exception.message ?: exception::class.simpleName}"),
                isLoading = false
            )
        }
    }
    
    // Grammar rules
    fun loadGrammarRules() {
        // Both jobs are cancelled first so a slower earlier response cannot overwrite or extend
        // the list this call is about to load.
        loadMoreJob?.cancel()
        loadRulesJob?.cancel()
        // The snapshot is taken before the update below; it still holds the filters, because
        // setCategory and setDifficulty write them before calling here.
        val currentState = _referenceState.value
        _referenceState.update {
            it.copy(isLoading = true, error = null, currentPage = 0)
        }
        
        loadRulesJob = viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = grammarApiService.getGrammarRules(
                    category = currentState.selectedCategory,
                    difficulty = currentState.selectedDifficulty,
                    page = 0,
                    pageSize = currentState.pageSize
                )
                _referenceState.update {
                    it.copy(
                        rules = response.rules,
                        totalRules = response.total,
                        isLoading = false,
                        hasNext = response.rules.size.toLong() < response.total
                    )
                }
                lastFailedOperation = null
            } catch (e: AppError) {
                _referenceState.update {
                    it.copy(error = e, isLoading = false)
                }
                lastFailedOperation = FailedOperation.LoadRules
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _referenceState.update {
                    it.copy(
                        error = AppError.UnexpectedError("Failed to load grammar rules: ${e.message ?: e::class.simpleName}"),
                        isLoading = false
                    )
                }
                lastFailedOperation = FailedOperation.LoadRules
            }
        }
    }

    fun loadMoreGrammarRules() {
        val currentState = _referenceState.value
        // The guard stops parallel appends and stops appends during a full reload, when the page
        // counter has just been reset to 0.
        if (!currentState.isLoadingMore && currentState.hasNext && !currentState.isLoading) {
            _referenceState.update { it.copy(isLoadingMore = true) }
            
            loadMoreJob = viewModelScope.launch(coroutineExceptionHandler) {
                try {
                    // The page comes from the snapshot, while the rules below are appended to the
                    // state at completion time.
                    val nextPage = currentState.currentPage + 1
                    val response = grammarApiService.getGrammarRules(
                        category = currentState.selectedCategory,
                        difficulty = currentState.selectedDifficulty,
                        page = nextPage,
                        pageSize = currentState.pageSize
                    )

                    _referenceState.update { state ->
                        val updatedRules = state.rules + response.rules
                        state.copy(
                            rules = updatedRules,
                            totalRules = response.total,
                            currentPage = nextPage,
                            isLoadingMore = false,
                            hasNext = updatedRules.size.toLong() < response.total
                        )
                    }
                } catch (e: Exception) {
                    // Also reached when loadGrammarRules cancels this job, since cancellation is
                    // an Exception; the flag is cleared either way. No error is shown and nothing
                    // is recorded for retry.
                    _referenceState.update { it.copy(isLoadingMore = false) }
                    println("Error loading more grammar rules: ${e.message}")
                }
            }
        }
    }
    
    fun setCategory(category: GrammarCategory?) {
        // The state must be written before the reload, because loadGrammarRules reads its filters
        // from the current state.
        _referenceState.update { it.copy(selectedCategory = category, currentPage = 0) }
        loadGrammarRules()
    }
    
    fun setDifficulty(difficulty: Int?) {
        _referenceState.update { it.copy(selectedDifficulty = difficulty, currentPage = 0) }
        loadGrammarRules()
    }
    
    // Rule detail
    fun loadRuleDetail(ruleId: String) {
        // The whole state is replaced, so the previous rule's detail and error are cleared while
        // loading.
        _ruleDetailState.update { GrammarRuleDetailState(isLoading = true) }
        
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val detail = grammarApiService.getGrammarRuleDetail(ruleId)
                _ruleDetailState.update { GrammarRuleDetailState(ruleDetail = detail, isLoading = false) }
                lastFailedOperation = null
            } catch (e: AppError) {
                _ruleDetailState.update {
                    GrammarRuleDetailState(error = e, isLoading = false)
                }
                lastFailedOperation = FailedOperation.LoadRuleDetail(ruleId)
            } catch (e: Exception) {
                _ruleDetailState.update {
                    GrammarRuleDetailState(
                        error = AppError.UnexpectedError("Failed to load rule detail: ${e.message ?: e::class.simpleName}"),
                        isLoading = false
                    )
                }
                lastFailedOperation = FailedOperation.LoadRuleDetail(ruleId)
            }
        }
    }
    
    // Exercise
    fun setCurrentExercise(exercise: GrammarExerciseData) {
        // Replacing the whole state drops any previous answer, result, error and submitting flag.
        _exerciseState.update { GrammarExerciseState(currentExercise = exercise) }
    }
    
    fun updateAnswer(answer: String) {
        _exerciseState.update { it.copy(userAnswer = answer) }
    }
    
    fun submitExerciseAnswer() {
        // Returns silently, without any state change, if no exercise is set or the answer is blank
        // once trimmed.
        val currentExercise = _exerciseState.value.currentExercise ?: return
        val answer = _exerciseState.value.userAnswer.trim()
        
        if (answer.isBlank()) {
            return
        }
        
        // The trimmed answer is sent, and this request is kept for retry if the call fails.
        val request = GrammarExerciseSubmitRequest(
            exercise_id = currentExercise.id,
            rule_id = currentExercise.ruleId,
            answer = answer
        )
        
        _exerciseState.update { it.copy(isSubmitting = true, error = null) }
        
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val result = grammarApiService.submitExerciseAnswer(request)
                _exerciseState.update {
                    it.copy(result = result, isSubmitting = false)
                }
                lastFailedOperation = null
            } catch (e: AppError) {
                _exerciseState.update {
                    it.copy(error = e, isSubmitting = false)
                }
                lastFailedOperation = FailedOperation.SubmitAnswer(request)
            } catch (e: Exception) {
                _exerciseState.update {
                    it.copy(
                        error = AppError.UnexpectedError("Failed to submit answer: ${e.message ?: e::class.simpleName}"),
                        isSubmitting = false
                    )
                }
                lastFailedOperation = FailedOperation.SubmitAnswer(request)
            }
        }
    }
    
    fun resetExercise() {
        _exerciseState.update { GrammarExerciseState() }
    }
    
    // Progress
    fun loadProgress() {
        _progressState.update { it.copy(isLoading = true, error = null) }
        
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val progress = grammarApiService.getGrammarProgress()
                // Success replaces the whole state, so an earlier error is cleared along with the
                // loading flag.
                _progressState.update { GrammarProgressState(progressList = progress, isLoading = false) }
                lastFailedOperation = null
            } catch (e: AppError) {
                _progressState.update {
                    GrammarProgressState(error = e, isLoading = false)
                }
                lastFailedOperation = FailedOperation.LoadProgress
            } catch (e: Exception) {
                _progressState.update {
                    GrammarProgressState(
                        error = AppError.UnexpectedError("Failed to load progress: ${e.message ?: e::class.simpleName}"),
                        isLoading = false
                    )
                }
                lastFailedOperation = FailedOperation.LoadProgress
            }
        }
    }
    
    // Navigation
    fun navigateToRuleDetail(ruleId: String) {
        viewModelScope.launch {
            // Launched because emit suspends; the flow has no replay, so an event emitted while
            // nothing collects is not delivered.
            _navigationEvents.emit(GrammarNavigationEvent.NavigateToRuleDetail(ruleId))
        }
    }
    
    fun navigateBack() {
        viewModelScope.launch {
            _navigationEvents.emit(GrammarNavigationEvent.NavigateBack)
        }
    }
    
    /**
     * Clears errors in all four areas at once, and forgets the recorded failure too.
     */
    fun clearError() {
        _referenceState.update { it.copy(error = null) }
        _ruleDetailState.update { it.copy(error = null) }
        _exerciseState.update { it.copy(error = null) }
        _progressState.update { it.copy(error = null) }
        lastFailedOperation = null
    }

    fun retry() {
        // Read before clearError, which nulls the slot.
        val operation = lastFailedOperation
        clearError()
        when (operation) {
            is FailedOperation.LoadRules -> loadGrammarRules()
            is FailedOperation.LoadRuleDetail -> loadRuleDetail(operation.ruleId)
            is FailedOperation.SubmitAnswer -> {
                // The failed answer is put back into the state, because submitExerciseAnswer
                // builds its request from the state. If the exercise has been reset meanwhile, it
                // returns without sending.
                _exerciseState.update { it.copy(userAnswer = operation.request.answer) }
                submitExerciseAnswer()
            }
            is FailedOperation.LoadProgress -> loadProgress()
            // Nothing has failed since the last success, so there is nothing to replay.
            null -> {}
        }
    }
}
