package com.belnenia.braroria.detail

import com.belnenia.braroria.model.ItemDetailData
import com.belnenia.braroria.model.ItemProgressInfo
import com.belnenia.braroria.model.WordDictionaryEntryData

/**
 * Defaults describe the screen before anything is fetched: loading is true while item, progress
 * and error are still null.
 */
data class ItemDetailState(
    val item: ItemDetailData? = null,
    val progress: ItemProgressInfo? = null, // Progress is part of the main state
    val currentAudioUrl: String? = null, // To track which audio is playing
    val isPlaying: Boolean = false, // Whether audio is playing
    val isLoading: Boolean = true,
    val error: String? = null,

    val activeWordKey: String? = null,
    val translations: List<String> = emptyList(),
    val grammarEntries: List<WordDictionaryEntryData> = emptyList()
)
