/*
 * Backs a dictionary screen with read-only StateFlows for search results, paging, offline-database
 * download progress and verb conjugation tables. Each public action launches a coroutine in
 * viewModelScope that calls PyYethApiClient and writes into private mutable flows. performSearch
 * fetches the first page, and loadMoreResults appends later pages starting from _currentOffset.
 * Most failures set _error and record the failed action in lastFailedOperation, and later
 * successes clear it, so retry() replays the most recent failure. Construction checks the download
 * status first, then searches if an initial query was given.
 */
package com.belnenia.braroria.dictionary

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.analytics.AnalyticsEvent
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.DictionarySearchResult
import com.belnenia.braroria.model.DownloadProgress
import com.belnenia.braroria.model.DownloadStatus
import com.belnenia.braroria.model.VerbConjugationTable
import com.belnenia.braroria.network.PyYethApiClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * initialQuery and initialLanguage only seed the query and language flows; when analyticsService
 * is null, search events are not logged.
 */
class DictionaryViewModel(
    initialQuery: String = "",
    initialLanguage: String = "kw",
    private val analyticsService: AnalyticsService? = null,
) : ViewModel() {
    
    private val pyYethApiClient = PyYethApiClient()
    
    // Error handling
    private var lastFailedOperation: FailedOperation? = null

    // Operations that can be retried after a failure
    private sealed class FailedOperation {
        object Search : FailedOperation()
        object Download : FailedOperation()
        object DownloadStatus : FailedOperation()
        /**
         * Carries the lemma id so retry() can reload the same verb's table.
         */
        data class VerbConjugation(val lemmaId: Int) : FailedOperation()
    }
    
    // Global coroutine exception handler for uncaught exceptions
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        _error.update {
            // Reached only by exceptions that escape a launched coroutine's own catch blocks; when
            // the exception has no message, its class name is shown instead.
            AppError.UnexpectedError("Unexpected error: ${exception.message ?: exception::class.simpleName}")
        }
    }
    
    // Search state
    private val _searchQuery = MutableStateFlow(initialQuery)
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    private val _selectedLanguage = MutableStateFlow(initialLanguage)
    val selectedLanguage: StateFlow<String> = _selectedLanguage.asStateFlow()
    
    private val _searchResults = MutableStateFlow<List<DictionarySearchResult>>(emptyList())
    val searchResults: StateFlow<List<DictionarySearchResult>> = _searchResults.asStateFlow()
    
    private val _searchLoading = MutableStateFlow(false)
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()
    
    // Download state
    private val _downloadProgress = MutableStateFlow<DownloadProgress?>(null)
    val downloadProgress: StateFlow<DownloadProgress?> = _downloadProgress.asStateFlow()
    
    private val _downloadStatusLoading = MutableStateFlow(false)
    val downloadStatusLoading: StateFlow<Boolean> = _downloadStatusLoading.asStateFlow()
    
    // Verb conjugations state
    private val _verbConjugations = MutableStateFlow<Map<Int, VerbConjugationTable>>(emptyMap())
    val verbConjugations: StateFlow<Map<Int, VerbConjugationTable>> = _verbConjugations.asStateFlow()
    
    /**
     * Holds the lemma ids whose conjugation request is in flight, so repeated taps on one verb do
     * not start duplicate requests.
     */
    private val _conjugationsLoading = MutableStateFlow<Set<Int>>(emptySet()) // Track loading for specific verbs
    val conjugationsLoading: StateFlow<Set<Int>> = _conjugationsLoading.asStateFlow()
    
    // General error state
    private val _error = MutableStateFlow<AppError?>(null)
    val error: StateFlow<AppError?> = _error.asStateFlow()
    
    // Pagination state
    private val _currentOffset = MutableStateFlow(0)
    /**
     * _currentOffset counts the rows already shown and is the offset of the next page;
     * _hasMoreResults is true only when the last fetch returned more than pageSize rows;
     * _isLoadingMore blocks overlapping page loads.
     */
    private val _hasMoreResults = MutableStateFlow(false)
    private val _isLoadingMore = MutableStateFlow(false)
    
    /**
     * Both jobs are kept so a new search can cancel a request that is still running for the
     * previous query.
     */
    private var loadMoreJob: Job? = null
    private var searchJob: Job? = null

    private val pageSize = 20  // Load 20 results initially, then 20 more per page
    
    // Download dialog state
    private val _showDownloadDialog = MutableStateFlow(false)
    val showDownloadDialog: StateFlow<Boolean> = _showDownloadDialog.asStateFlow()
    
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()
    
    /**
     * The status check and the optional search launch separate coroutines, so they run
     * concurrently rather than one after the other.
     */
    init {
        // Check download status on init
        checkDownloadStatus()
        
        // If initial query provided, perform search
        if (initialQuery.isNotBlank()) {
            performSearch()
        }
    }
    
    fun updateSearchQuery(query: String) {
        _searchQuery.update { query }
    }
    
    /**
     * Any language code other than "kw" or "en" falls back to "kw".
     */
    fun toggleLanguage() {
        _selectedLanguage.update { current ->
            when (current) {
                "kw" -> "en"
                "en" -> "kw"
                else -> "kw"
            }
        }
        // Re-run search with new language if query exists
        if (_searchQuery.value.isNotBlank()) {
            performSearch()
        }
    }
    
    /**
     * Accepts any string, but the analytics direction treats every value except "en" as kw_to_en.
     */
    fun setLanguage(language: String) {
        _selectedLanguage.update { language }
        // Re-run search with new language if query exists
        if (_searchQuery.value.isNotBlank()) {
            performSearch()
        }
    }
    
    fun performSearch() {
        // Cancel any ongoing load_more operation
        loadMoreJob?.cancel()
        
        // A blank or whitespace-only query clears the results and paging state locally and makes
        // no network call.
        val query = _searchQuery.value.trim()
        if (query.isBlank()) {
            _searchResults.update { emptyList() }
            _hasMoreResults.update { false }
            _currentOffset.update { 0 }
            return
        }
        
        // Cancelling the previous search stops its late response from overwriting results for the
        // new query.
        searchJob?.cancel()
        _searchLoading.update { true }
        _error.update { null }
        _currentOffset.update { 0 } // Reset pagination

        // Track dictionary search initiated
        val direction = if (_selectedLanguage.value == "en") "en_to_kw" else "kw_to_en"
        analyticsService?.logEvent(AnalyticsEvent.DictionarySearch(direction = direction))
        
        // Asks for one extra row to learn whether another page exists. With pageSize 20, a reply
        // of 21 rows shows 20, sets hasMore and sets the offset to 20. A reply of 15 rows shows
        // all 15, clears hasMore and sets the offset to 15.
        searchJob = viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Request pageSize + 1 results to check if there are more
                val results = pyYethApiClient.searchDictionary(
                    term = query,
                    language = _selectedLanguage.value,
                    limit = pageSize + 1,
                    offset = 0
                )
                
                // Check if there are more results
                val hasMore = results.size > pageSize
                val displayResults = if (hasMore) results.take(pageSize) else results
                
                _searchResults.update { displayResults }
                _hasMoreResults.update { hasMore }
                _currentOffset.update { displayResults.size }
                // Clear last failed operation on success
                lastFailedOperation = null
            } catch (e: CancellationException) {
                // Rethrown so that a search cancelled by a newer one is not recorded as a failure
                // and does not wipe the newer results.
                throw e
            } catch (e: Exception) {
                // Store this operation for retry
                lastFailedOperation = FailedOperation.Search
                _error.update { AppError.UnexpectedError("Search failed: ${e.message ?: e::class.simpleName}") }
                _searchResults.update { emptyList() }
                _hasMoreResults.update { false }
            } finally {
                // When this job was cancelled by a newer search, that search has already set
                // loading to true, so the flag is left alone.
                if (isActive) _searchLoading.update { false }
            }
        }
    }

    /**
     * Does nothing while a page is loading, when the last fetch found no further rows, or while a
     * first-page search is still running.
     */
    fun loadMoreResults() {
        
        if (_isLoadingMore.value || !_hasMoreResults.value || _searchLoading.value) {
            return
        }

        _isLoadingMore.update { true }
        loadMoreJob = viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // Reads the query and language at call time, with the same pageSize + 1 check used
                // in performSearch.
                val results = pyYethApiClient.searchDictionary(
                    term = _searchQuery.value.trim(),
                    language = _selectedLanguage.value,
                    limit = pageSize + 1,
                    offset = _currentOffset.value
                )
                
                // Check if there are more results
                val hasMore = results.size > pageSize
                val displayResults = if (hasMore) results.take(pageSize) else results
                
                // Append new results to existing ones
                _searchResults.update { it + displayResults }
                _hasMoreResults.update { hasMore }
                // Offsets accumulate: after a first page of 20 and a second page of 20, the next
                // request starts at 40.
                _currentOffset.update { it + displayResults.size }
            } catch (e: Exception) {
                // Don't show error for load more, just log it
                println("Error loading more dictionary results: ${e.message}")
            } finally {
                // Always reset, even when the request failed, so a later scroll can try the same
                // page again.
                _isLoadingMore.update { false }
            }
        }
    }
    
    /**
     * Paging flags and lastFailedOperation are not reset here; performSearch resets the offset on
     * the next non-blank query.
     */
    fun clearSearch() {
        _searchQuery.update { "" }
        _searchResults.update { emptyList() }
        _error.update { null }
    }
    
    /**
     * Opens the download dialog only when the server reports NOT_DOWNLOADED; it never hides the
     * dialog.
     */
    fun checkDownloadStatus() {
        _downloadStatusLoading.update { true }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val progress = pyYethApiClient.getDownloadStatus()
                _downloadProgress.update { progress }
                
                // Show download dialog if the database is not downloaded
                if (progress?.status == DownloadStatus.NOT_DOWNLOADED) {
                    _showDownloadDialog.update { true }
                }
                // Clear last failed operation on success
                lastFailedOperation = null
            } catch (e: Exception) {
                // Store this operation for retry
                lastFailedOperation = FailedOperation.DownloadStatus
                _error.update {
                    AppError.UnexpectedError("Failed to check download status: ${e.message ?: e::class.simpleName}")
                }
            } finally {
                _downloadStatusLoading.update { false }
            }
        }
    }
    
    /**
     * Polling starts only when the returned status is DOWNLOADING; any other status, or null, is
     * stored and the method stops there.
     */
    fun startDownload() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val progress = pyYethApiClient.startDownload()
                _downloadProgress.update { progress }
                
                // Start polling for progress if download started successfully
                if (progress?.status == DownloadStatus.DOWNLOADING) {
                    pollDownloadProgress()
                }
                // Clear last failed operation on success
                lastFailedOperation = null
            } catch (e: Exception) {
                // Store this operation for retry
                lastFailedOperation = FailedOperation.Download
                _error.update { AppError.UnexpectedError("Download failed: ${e.message ?: e::class.simpleName}") }
            }
        }
    }
    
    /**
     * Checks the status once per second until it is anything other than DOWNLOADING, including
     * null. The dialog is hidden only on COMPLETED, so a failed download leaves it open. Polling
     * errors are printed, not put in _error, and are not recorded for retry.
     */
    private fun pollDownloadProgress() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                while (true) {
                    delay(1000) // Poll every second
                    val progress = pyYethApiClient.getDownloadStatus()
                    _downloadProgress.update { progress }
                    if (progress?.status != DownloadStatus.DOWNLOADING) {
                        // Hide dialog when download completes
                        if (progress?.status == DownloadStatus.COMPLETED) {
                            _showDownloadDialog.update { false }
                        }
                        break
                    }
                }
            } catch (e: Exception) {
                println("Error polling download progress: ${e.message}")
            }
        }
    }
    
    fun showDownloadDialog() {
        _showDownloadDialog.update { true }
    }
    
    fun hideDownloadDialog() {
        _showDownloadDialog.update { false }
    }
    
    /**
     * Skips the request when the lemma's table is already cached or already loading.
     */
    fun loadVerbConjugations(lemmaId: Int) {
        if (_verbConjugations.value.containsKey(lemmaId) || _conjugationsLoading.value.contains(lemmaId)) {
            return
        }
        
        _conjugationsLoading.update { it + lemmaId }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val conjugations = pyYethApiClient.getVerbConjugations(lemmaId)
                // A null reply caches nothing, so a later call fetches this lemma again.
                if (conjugations != null) {
                    _verbConjugations.update { it + (lemmaId to conjugations) }
                }
                // Clear last failed operation on success
                lastFailedOperation = null
            } catch (e: Exception) {
                // Store this operation for retry
                lastFailedOperation = FailedOperation.VerbConjugation(lemmaId)
                _error.update {
                    AppError.UnexpectedError("Failed to load verb conjugations: ${e.message ?: e::class.simpleName}")
                }
            } finally {
                // The id is removed on failure too, which lets retry() call loadVerbConjugations
                // for it without being stopped by the in-flight check.
                _conjugationsLoading.update { it - lemmaId }
            }
        }
    }
    
    /**
     * Dismissing the error also drops the retry target, so a retry() after this does nothing.
     */
    fun clearError() {
        _error.update { null }
        lastFailedOperation = null
    }
    
    /**
     * Each replayed action clears or sets lastFailedOperation again on its own outcome. A null
     * target means nothing failed since the last success or clearError, so only the error is
     * cleared.
     */
    fun retry() {
        _error.update { null }
        when (val operation = lastFailedOperation) {
            is FailedOperation.Search -> performSearch()
            is FailedOperation.Download -> startDownload()
            is FailedOperation.DownloadStatus -> checkDownloadStatus()
            is FailedOperation.VerbConjugation -> loadVerbConjugations(operation.lemmaId)
            null -> {}
        }
    }
}
