/*
 * Renders DictionaryEntryCard on its own in a Compose UI test, with a fake clipboard and URI
 * handler supplied through CompositionLocalProvider, then clicks its two icon buttons by content
 * description. The fakes only record what the card hands them, so the assertions read the copied
 * text and the opened URI without touching a real clipboard or browser.
 */
package com.belnenia.braroria.dictionary

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.AnnotatedString
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.MatchContext
import com.belnenia.braroria.model.SearchDirection
import kotlin.test.Test
import kotlin.test.assertEquals

/** Copying an entry and opening it in the online dictionary (client-side only). */
@OptIn(ExperimentalTestApi::class)
class DictionaryEntryCardTest {
    @Test
    fun copiesTheMatchedPluralAndOpensTheHeadwordOnline() = runComposeUiTest {
        var copied: AnnotatedString? = null
        var opened: String? = null
        // getText returns whatever setText last stored, so the fake behaves as a clipboard that
        // reads back its last value.
        val clipboard = object : ClipboardManager {
            override fun setText(annotatedString: AnnotatedString) { copied = annotatedString }
            override fun getText() = copied
        }
        // A Cornish search that matched the plural "kathes" of "kath".
        val result = DictionarySearchResult(
            term = "kath", direction = SearchDirection.KW_TO_EN, pos = "n", translations = listOf("cat"),
            plurals = listOf("kathes"), matchContext = MatchContext("kathes", "plural"), primaryLemmaId = 0
        )
        setContent {
            // Both providers apply only inside this block, so the card, and nothing else, sees the
            // fakes.
            CompositionLocalProvider(
                LocalClipboardManager provides clipboard,
                LocalUriHandler provides object : UriHandler { override fun openUri(uri: String) { opened = uri } }
            ) {
                DictionaryEntryCard(result = result)
            }
        }
        onNodeWithContentDescription("Copy").performClick()
        // The copied text is the matched plural "kathes" taken from matchContext, not the headword
        // "kath", so Copy follows what the search actually matched.
        assertEquals("kathes", copied?.text)
        onNodeWithContentDescription("Open in online dictionary").performClick()
        // The link ends with the headword "kath" even though the match was the plural, so the
        // online lookup always uses the lemma.
        assertEquals("https://www.cornishdictionary.org.uk/?locale=en#kath", opened)
    }
}
