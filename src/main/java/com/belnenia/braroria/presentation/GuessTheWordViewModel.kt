/*
 * Runs one word-guessing game and exposes its state as a StateFlow, with one-shot navigation
 * events and finished challenge-round results as SharedFlows. A session starts loading as soon as
 * the object is built. Letter edits and error clearing each launch a coroutine that reads and
 * updates state under stateMutex, so rapid inputs apply one at a time. Loading, guess submission
 * and result submission go through loadSessionWork, submitGuessWork and submitGameResultWork.
 * retry re-runs whichever of these lastFailedOperation names.
 */
package com.belnenia.braroria.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.HintApiService
import com.belnenia.braroria.network.MiniGameApiService
import com.belnenia.braroria.network.PeerChallengeApiService

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import kotlin.time.TimeSource

import model.game.DailyChallengeRoundResult
import model.game.LetterState
import model.game.MiniGameDifficulty
import model.hint.HintUseRequest

import unnamed.BraroriaScreen

/**
 * The optional ids pick a daily-challenge, peer-challenge or global-challenge round; with all left
 * null and default services, this is a normal game at MEDIUM difficulty.
 */
class GuessTheWordViewModel(
    internal val difficulty: MiniGameDifficulty = MiniGameDifficulty.MEDIUM,
    internal val apiService: MiniGameApiService = MiniGameApiService(),
    // When set, this VM handles one round of a daily challenge rather than a normal game.
    internal val dailyChallengeId: String? = null,
    internal val dailyChallengeRoundNumber: Int? = null,
    // When set, this VM handles a peer-challenge round.
    internal val challengeId: String? = null,
    internal val challengeApiService: PeerChallengeApiService = PeerChallengeApiService(),
    // When set, this VM handles a global mini-challenge.
    internal val globalChallengeId: String? = null,
    internal val globalChallengeApiService: GlobalChallengeApiService = GlobalChallengeApiService(),
    private val hintApiService: HintApiService = HintApiService(),
) : ViewModel() {

    internal val _uiState = MutableStateFlow(GuessTheWordUiState())
    val uiState: StateFlow<GuessTheWordUiState> = _uiState.asStateFlow()

    // One-shot navigation events.
    private val _navigateTo = MutableSharedFlow<BraroriaScreen>()
    val navigateTo: SharedFlow<BraroriaScreen> = _navigateTo.asSharedFlow()

    // Results of finished challenge rounds.
    internal val _dailyChallengeResult = MutableSharedFlow<DailyChallengeRoundResult>()
    val dailyChallengeResult: SharedFlow<DailyChallengeRoundResult> =
        _dailyChallengeResult.asSharedFlow()

    /**
     * Each locked block checks state and then updates it, so two quick taps cannot both pass the
     * length check against the same snapshot.
     */
    internal val stateMutex = Mutex()
    internal var isInitializing = false
    /**
     * Read by retry; while it is null, retry does nothing.
     */
    internal var lastFailedOperation: GuessTheWordRetryableOperation? = null
    // Start of the current session, for measuring elapsed time.
    internal var sessionStartMark: TimeSource.Monotonic.ValueTimeMark? = null

    companion object {
        internal const val GAME_END_DELAY_MS = 1000L

        /**
         * Keys are uppercase, matching addLetter, which uppercases every letter it appends.
         */
        val KEYBOARD_ROWS = listOf(
            "QWERTYUIOP",
            "ASDFGHJKL",
            "ZXCVBNM"
        )
    }

    init {
        loadSession()
    }

    fun retry() {
        when (lastFailedOperation) {
            GuessTheWordRetryableOperation.LOAD_SESSION -> loadSession()
            GuessTheWordRetryableOperation.SUBMIT_RESULT -> submitGameResult()
            null -> Unit
        }
    }

    /**
     * The argument affects only this load; the constructor's difficulty stays as it was.
     */
    fun loadSession(difficulty: MiniGameDifficulty = this.difficulty) {
        viewModelScope.launch {
            loadSessionWork(difficulty)
        }
    }

    fun addLetter(letter: Char) {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // With wordLength 5, the guess "CRAN" accepts one more letter, giving "CRANE", and
                // later letters are ignored until the guess shrinks.
                if (currentState.isGameComplete || currentState.currentGuess.length >= currentState.wordLength) {
                    return@withLock
                }

                _uiState.update { it.copy(currentGuess = it.currentGuess + letter.uppercaseChar()) }
            }
        }
    }

    fun removeLetter() {
        viewModelScope.launch {
            stateMutex.withLock {
                val currentState = _uiState.value
                // Nothing to remove, so the state is left untouched.
                if (currentState.currentGuess.isEmpty()) return@withLock

                _uiState.update { it.copy(currentGuess = it.currentGuess.dropLast(1)) }
            }
        }
    }

    fun submitGuess() {
        viewModelScope.launch {
            submitGuessWork()
        }
    }

    /**
     * Merges one guess's feedback into the key colours without downgrading a key: an unset or
     * ABSENT key takes any new state, PRESENT can only become CORRECT, and CORRECT never changes.
     */
    internal fun updateKeyboardStates(
        currentStates: Map<Char, LetterState>,
        guess: String,
        feedback: List<LetterState>
    ): Map<Char, LetterState> {
        // Works on a copy, so the caller's map is left unchanged.
        val newStates = currentStates.toMutableMap()

        guess.forEachIndexed { index, letter ->
            val newState = feedback.getOrNull(index) ?: LetterState.ABSENT
            val currentState = newStates[letter]

            val shouldUpdate = when (currentState) {
                null -> true
                LetterState.ABSENT -> true
                // For "LEVEL" with the first E PRESENT and the second E ABSENT, E stays PRESENT.
                LetterState.PRESENT -> newState == LetterState.CORRECT
                LetterState.CORRECT -> false
            }
            if (shouldUpdate) {
                newStates[letter] = newState
            }
        }

        return newStates
    }

    /**
     * Fetches a hint for the word loaded in this session and exposes it on [GuessTheWordUiState].
     * Does nothing if a hint is already shown or being fetched; a failed fetch only clears the loading flag.
     */
    suspend fun useHint() {
        val state = _uiState.value
        if (state.hintText != null || state.isFetchingHint) return
        val session = state.session ?: return
        // Without a lemma id this returns before the loading flag is set, so no spinner appears.
        val lemmaId = session.lemmaId ?: return
        // Set before the network call, so a repeat call while the request is pending stops at the
        // guard above.
        _uiState.update { it.copy(isFetchingHint = true) }
        // Difficulty is sent as the lowercased enum name, so MEDIUM becomes "medium".
        val request = HintUseRequest(
            lemmaId = lemmaId,
            gameId = "guess_the_word",
            difficulty = session.difficulty.name.lowercase(),
            sessionId = session.sessionId,
            targetLanguageCode = "en",
        )
        val response = hintApiService.useHint(request)
        _uiState.update {
            if (response == null) it.copy(isFetchingHint = false)
            else it.copy(
                hintText = response.text,
                hintXpCostPercent = response.xpCostPercent,
                isFetchingHint = false,
            )
        }
    }

    // Submits the result of the finished game.
    internal fun submitGameResult() {
        viewModelScope.launch {
            submitGameResultWork()
        }
    }

    fun playAgain() {
        viewModelScope.launch {
            // The launched coroutine only calls loadSession, which starts its own coroutine, and
            // it reuses the constructor's difficulty.
            loadSession(difficulty)
        }
    }

    fun navigateToHome() {
        viewModelScope.launch {
            // This flow has no replay or buffer, so the event is lost if no collector is active
            // when it is emitted.
            _navigateTo.emit(BraroriaScreen.Tre)
        }
    }

    fun clearError() {
        viewModelScope.launch {
            stateMutex.withLock {
                _uiState.update { it.copy(error = null) }
            }
        }
    }
}
