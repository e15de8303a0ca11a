/*
 * Holds the detail screen state for one item in a single StateFlow, loading the item and its
 * progress from the course API on creation and again on retry. A word click opens a translation
 * dropdown, filled from dictionary entries fetched by ID or else from a phrase-and-word lookup. A
 * generation counter lets only the latest click write its result. Audio goes through a player
 * service, whose completion callback clears the playing flags and which is released when the view
 * model is cleared.
 */
package com.belnenia.braroria.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.audio.AudioPlayerService
import com.belnenia.braroria.network.CourseDetailApiService
import com.belnenia.braroria.services.DictionaryApiService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ItemDetailViewModel(
    private val itemId: String,
    private val apiService: CourseDetailApiService = CourseDetailApiService(),
    private val audioPlayerService: AudioPlayerService = AudioPlayerService(),
    private val dictionaryApiService: DictionaryApiService = DictionaryApiService()
) : ViewModel() {

    private val _uiState = MutableStateFlow(ItemDetailState())
    val uiState: StateFlow<ItemDetailState> = _uiState.asStateFlow()

    // Incremented on every word click; a lookup only applies its result while it is still current.
    private var lookupGeneration = 0

    /**
     * This handler is attached only to the coroutine in loadItemDetail, so it sees what escapes
     * that try block; it ends loading and records the message or a fallback text.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        println("Error in ItemDetailViewModel: ${exception.message}")
        exception.printStackTrace()
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            error = exception.message ?: "An unknown error occurred"
        )
    }

    init {
        loadItemDetail()
    }

    fun loadItemDetail() {
        viewModelScope.launch(coroutineExceptionHandler) {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getItemDetail(itemId)
                // A new state is built instead of a copy, so the dropdown and audio fields go back
                // to ItemDetailState's defaults after each load.
                _uiState.value = ItemDetailState(
                    item = response.item,
                    progress = response.progress,
                    isLoading = false
                )
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to load item"
                )
            }
        }
    }

    fun onWordClicked(
        phrase: String,
        word: String,
        dictionaryEntryIds: List<String>,
        wordIndex: Int,
    ) {
        // The word index keeps repeated words apart: the same word at indices 0 and 3 of one
        // phrase gives the keys "phrase:0" and "phrase:3".
        val wordKey = "$phrase:$wordIndex"
        // If a second click raises the counter from 1 to 2 while the first lookup is suspended,
        // the first lookup later sees 1 != 2 and drops its result.
        val generation = ++lookupGeneration
        _uiState.value = _uiState.value.copy(
            activeWordKey = wordKey,
            translations = emptyList(),
            grammarEntries = emptyList()
        )

        viewModelScope.launch {
            try {
                // Grammar markers: use dictionary entry IDs for detailed grammar info
                if (dictionaryEntryIds.isNotEmpty()) {
                    val entries = dictionaryApiService.getEntriesByIds(dictionaryEntryIds)
                    if (generation != lookupGeneration) return@launch
                    if (entries.isNotEmpty()) {
                        // Several entries can share one translation template, so distinct shows
                        // each template once, in first-seen order.
                        val translations = entries.map { it.englishTranslationTemplate }.distinct()
                        _uiState.value = _uiState.value.copy(
                            translations = translations,
                            grammarEntries = entries
                        )
                        // The return skips the phrase lookup. It is reached only when the ID fetch
                        // returned entries, so an empty result falls through to the regular
                        // lookup.
                        return@launch
                    }
                }

                // No markers: regular dictionary lookup
                val result = dictionaryApiService.lookup(phrase, word)
                if (generation != lookupGeneration) return@launch
                if (result != null) {
                    // Both sources may add a line; nulls and blank strings are dropped, and if
                    // nothing remains the dropdown closes.
                    val translations = listOfNotNull(
                        result.patternResult?.instantiatedTranslation,
                        result.pyYethResult?.englishTerm
                    ).filter { it.isNotBlank() }
                    if (translations.isNotEmpty()) {
                        _uiState.value = _uiState.value.copy(translations = translations)
                    } else {
                        dismissDropdown()
                    }
                } else {
                    dismissDropdown()
                }
            } catch (e: Exception) {
                println("Dictionary lookup failed: ${e.message}")
                // Only the current lookup may close the dropdown, so a stale failure cannot close
                // the dropdown of a newer word.
                if (generation == lookupGeneration) dismissDropdown()
            }
        }
    }

    fun dismissDropdown() {
        _uiState.value = _uiState.value.copy(
            activeWordKey = null,
            translations = emptyList(),
            grammarEntries = emptyList()
        )
    }

    fun playAudio(audioUrl: String) {
        // Stopping first keeps at most one clip playing, and the state then names only the new
        // URL.
        audioPlayerService.stop()

        _uiState.value = _uiState.value.copy(
            currentAudioUrl = audioUrl,
            isPlaying = true
        )

        // The completion callback ignores its argument and clears the playing flags.
        audioPlayerService.play(audioUrl) { _ ->
            _uiState.value = _uiState.value.copy(
                currentAudioUrl = null,
                isPlaying = false
            )
        }
    }

    fun stopAudio() {
        audioPlayerService.stop()
        _uiState.value = _uiState.value.copy(
            currentAudioUrl = null,
            isPlaying = false
        )
    }

    fun clearError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun retry() {
        clearError()
        loadItemDetail()
    }

    override fun onCleared() {
        super.onCleared()
        // The player is released here because the view model owns it and nothing uses it after
        // clearing.
        audioPlayerService.release()
    }
}
