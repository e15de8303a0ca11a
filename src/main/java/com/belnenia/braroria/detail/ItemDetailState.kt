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
    val currentlyPlayingAudioUrl: String? = null, // To track which audio is playing
    val isAudioLoading: Boolean = false, // Whether audio is being loaded
    val loading: Boolean = true,
    val error: String? = null,

    val selectedWordKey: String? = null,
    val dropdownTranslations: List<String> = emptyList(),
    val dropdownEntries: List<WordDictionaryEntryData> = emptyList()
)
