/*
 * Renders one dictionary result by index. It reads the current language and the cached conjugation
 * tables from Compose state, and wires callbacks that forward to the view model. The callbacks are
 * remembered, so they keep stable identities across recompositions.
 */
package com.belnenia.braroria.dictionary

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.VerbConjugationTable

class DictionaryScreenItemContent(
    private val items: List<Any>,
    private val viewModel: DictionaryViewModel,
    private val selectedLanguage: State<String>,
    private val verbConjugations: State<Map<Int, VerbConjugationTable>>,
) {
    @Composable
    operator fun invoke(index: Int) {
        val item = items[index]
        // Each item must be a DictionarySearchResult; any other type throws ClassCastException
        // here.
        val result = item as DictionarySearchResult
        val selectedLanguage = selectedLanguage.value
        // Null when no table has been loaded for this lemma yet.
        val verbConjugations = verbConjugations.value[result.primaryLemmaId]
        val onConjugateClick =
            remember(viewModel) {
                { lemmaId: Int ->
                    viewModel.loadVerbConjugations(lemmaId)
                }
            }
        val onTranslationClick =
            remember(
                this.selectedLanguage,
                viewModel,
            ) {
                { translation: String ->
                    // Search the translation in the other language
                    val targetLanguage = if (this.selectedLanguage.value == "kw") "en" else "kw"
                    viewModel.updateSearchQuery(translation)
                    viewModel.setLanguage(targetLanguage)
                }
            }
        DictionaryEntryCard(
            result = result,
            searchLanguage = selectedLanguage,
            conjugationTable = verbConjugations,
            onLoadConjugations = onConjugateClick,
            onTranslationClick = onTranslationClick,
        )
    }
}
