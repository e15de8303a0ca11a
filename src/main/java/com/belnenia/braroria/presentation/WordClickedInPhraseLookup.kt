/*
 * Resolves a word tapped inside a phrase into translations and writes the outcome into the view
 * model's _uiState. It tries the given dictionary entry IDs first, and falls back to a
 * phrase-and-word lookup when there are no IDs or no entries come back. The lookup's source field
 * decides whether patternResult or pyYethResult is kept. Every path sets isClickedWordLoading to
 * false, and failures record LOOKUP_WORD in lastFailedOperation.
 */
package com.belnenia.braroria.presentation

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.DictionaryResult
import kotlinx.coroutines.flow.update

/**
 * This is a suspend function, so it must run in a coroutine. An empty dictionaryEntryIds list goes
 * straight to the phrase lookup.
 */
internal suspend fun LearningSessionViewModel.lookUpClickedWord(
    dictionaryEntryIds: List<String>,
    phrase: String,
    clickedWord: String
) {
    try {
        // Prefer the known dictionary entries; fall back to a phrase lookup when there are none
        if (dictionaryEntryIds.isNotEmpty()) {
            // An empty result here is not final. It falls through to the phrase lookup rather than
            // reporting not found.
            val entries = dictionaryApiService.getEntriesByIds(dictionaryEntryIds)
            if (entries.isNotEmpty()) {
                // Repeated templates are dropped: templates a, b, a give [a, b], while all three
                // entries stay in clickedWordDictionaryEntries.
                val translations = entries.map { it.englishTranslationTemplate }.distinct()
                _uiState.update {
                    it.copy(
                        isClickedWordLoading = false,
                        clickedWordTranslations = translations,
                        clickedWordDictionaryEntries = entries
                    )
                }
                // Returning here keeps the phrase lookup from overwriting these results.
                // patternResult and pyYethResult keep their earlier values.
                return
            }
        }

        // A non-null result takes the first branch, and null means the word was not found.
        when (val dictResult = dictionaryApiService.lookup(phrase, clickedWord)) {
            is DictionaryResult -> {
                val translations = extractTranslations(dictResult)
                // Each known source keeps its own result field and clears the other, so data from
                // an earlier lookup is not shown with it.
                when (dictResult.source) {
                    "pattern" -> _uiState.update {
                        it.copy(
                            patternResult = dictResult.patternResult,
                            pyYethResult = null,
                            isClickedWordLoading = false,
                            clickedWordTranslations = translations
                        )
                    }
                    "pyyeth" -> _uiState.update {
                        it.copy(
                            patternResult = null,
                            pyYethResult = dictResult.pyYethResult,
                            isClickedWordLoading = false,
                            clickedWordTranslations = translations
                        )
                    }
                    else -> {
                        // An unknown source is treated as a failure, and the translations
                        // extracted above are discarded.
                        lastFailedOperation = RetryableOperation.LOOKUP_WORD
                        _uiState.update {
                            it.copy(
                                isClickedWordLoading = false,
                                error = AppError.UnexpectedError("Unknown dictionary source: ${dictResult.source}"),
                                selectedDictionaryEntry = null,
                                clickedWordTranslations = emptyList(),
                                clickedWordDictionaryEntries = emptyList()
                            )
                        }
                    }
                }
            }
            // Not found is not treated as an error: error and lastFailedOperation are left
            // unchanged.
            null -> {
                _uiState.update {
                    it.copy(
                        isClickedWordLoading = false,
                        clickedWordNotFound = true,
                        selectedDictionaryEntry = null,
                        clickedWordTranslations = emptyList(),
                        clickedWordDictionaryEntries = emptyList()
                    )
                }
            }
        }
    } catch (e: Exception) {
        // An exception from either service call or from extractTranslations ends up here, and it
        // is reported as a NetworkError whatever its cause.
        lastFailedOperation = RetryableOperation.LOOKUP_WORD
        _uiState.update {
            it.copy(
                isClickedWordLoading = false,
                error = AppError.NetworkError("Failed to fetch word details: ${e.message}"),
                selectedDictionaryEntry = null,
                clickedWordTranslations = emptyList(),
                clickedWordDictionaryEntries = emptyList()
            )
        }
    }
}
