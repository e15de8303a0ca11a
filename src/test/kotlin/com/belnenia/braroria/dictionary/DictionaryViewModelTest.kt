/*
 * Drives DictionaryViewModel through searching, switching direction, paging, lookups started from
 * its constructor, verb tables and the offline download, using GameTestSupport for the backend,
 * the signed-in account and the Main clock. The search helper sets the query, starts the search
 * and waits until searchLoading is false, so each assertion reads a finished result list. Tests
 * wait on the relevant StateFlow with g.until and move virtual time with g.elapse wherever the
 * view model delays.
 */
package com.belnenia.braroria.dictionary

import com.belnenia.braroria.games.GameTestSupport
import com.belnenia.braroria.model.DownloadStatus
import com.belnenia.braroria.model.SearchDirection
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** The dictionary jobs through DictionaryViewModel against the stand-in backend. */
class DictionaryViewModelTest {
    /**
     * Each test instance gets its own support object; start and stop run around every test, so
     * Main is installed and reset each time.
     */
    private val g = GameTestSupport()

    @BeforeTest fun setUp() = g.start()
    @AfterTest fun tearDown() = g.stop()

    /**
     * updateSearchQuery has to come before performSearch so the search runs on this query.
     */
    private fun DictionaryViewModel.search(query: String) {
        updateSearchQuery(query)
        performSearch()
        g.until(searchLoading) { !it }
    }

    @Test
    fun searchesEnglishToCornishThenSwitchesDirection() {
        val vm = DictionaryViewModel()
        // "en" selects English-to-Cornish, as the EN_TO_KW direction of the first hit confirms.
        vm.setLanguage("en")
        vm.search("cat")
        val hit = vm.searchResults.value.first()
        assertEquals("cat", hit.term)
        assertEquals(SearchDirection.EN_TO_KW, hit.direction)
        assertTrue("kath" in hit.translations)

        // Switching direction searches the same query from the Cornish side.
        vm.toggleLanguage()
        assertEquals("kw", vm.selectedLanguage.value)
        // toggleLanguage starts a new search by itself, so the test only waits for it to finish
        // and never calls performSearch.
        g.until(vm.searchLoading) { !it }
        assertTrue(vm.searchResults.value.none { it.term == "cat" })
    }

    @Test
    fun aSearchThatFindsNothingGivesNoResultsAndNoError() {
        val vm = DictionaryViewModel()
        vm.search("zzqx")
        assertTrue(vm.searchResults.value.isEmpty())
        // An empty result is not an error: error stays null.
        assertNull(vm.error.value)
    }

    @Test
    fun aShortResultListLoadsNoFurtherPage() {
        val vm = DictionaryViewModel()
        vm.search("kath")
        val first = vm.searchResults.value
        // The first page here holds fewer than 20 results, so loadMoreResults should neither start
        // loading nor change the list.
        assertTrue(first.isNotEmpty() && first.size < 20)
        vm.loadMoreResults()
        assertFalse(vm.isLoadingMore.value)
        assertEquals(first, vm.searchResults.value)
    }

    @Test
    fun looksUpATermSentFromElsewhere() {
        // As the dictionary search route builds it for an item's Cornish term.
        val vm = DictionaryViewModel("ki", "kw")
        // The constructor arguments start the lookup with no call to performSearch, so the test
        // only waits for results to appear.
        val results = g.until(vm.searchResults) { it.isNotEmpty() }
        assertEquals("ki", results.first().term)
        assertEquals(SearchDirection.KW_TO_EN, results.first().direction)
    }

    @Test
    fun loadsAVerbsConjugationTable() {
        val vm = DictionaryViewModel()
        vm.search("bos")
        val verb = vm.searchResults.value.first { it.hasConjugations }
        vm.loadVerbConjugations(verb.primaryLemmaId)
        // verbConjugations is a map keyed by lemma id; the wait checks that the key is present,
        // and getValue then reads that entry.
        val table = g.until(vm.verbConjugations) { verb.primaryLemmaId in it }.getValue(verb.primaryLemmaId)
        assertTrue(table.conjugations.any { it.person.isNotBlank() && it.form.isNotBlank() })
        // conjugationsLoading becomes empty once the load ends, leaving no lemma marked as
        // loading.
        g.until(vm.conjugationsLoading) { it.isEmpty() }
    }

    @Test
    fun downloadsTheDictionaryWithProgressUntilComplete() {
        val vm = DictionaryViewModel()
        // Not yet downloaded: the dialog opens by itself.
        g.until(vm.downloadProgress) { it?.status == DownloadStatus.NOT_DOWNLOADED }
        // The dialog opens with no call from the test.
        assertTrue(vm.showDownloadDialog.value)

        vm.startDownload()
        g.until(vm.downloadProgress) { it?.status == DownloadStatus.DOWNLOADING }
        // A ten-second wall-clock limit ends the loop even if the status stays DOWNLOADING, and
        // the COMPLETED wait that follows then decides the test.
        val end = System.currentTimeMillis() + 10_000
        while (vm.downloadProgress.value?.status == DownloadStatus.DOWNLOADING && System.currentTimeMillis() < end) {
            g.elapse(1_000) // the view model polls once a second
            // g.elapse moves only the virtual clock; the short real sleep gives the rest of the
            // work wall-clock time between ticks.
            Thread.sleep(100)
        }
        val done = g.until(vm.downloadProgress) { it?.status == DownloadStatus.COMPLETED }!!
        assertEquals(100, done.percentComplete)
        // Completion reports 100 percent and closes the dialog.
        assertFalse(vm.showDownloadDialog.value)
    }
}
