/*
 * Keeps the state of a course browsing screen in StateFlows and fills it from two API services
 * inside viewModelScope. On creation it starts separate loads for creators, active courses, the
 * featured course and the first page of courses, then begins watching the search query. Each
 * filter setter updates its flow and calls fetchCourses, which cancels any running fresh load and
 * page load and restarts from page 1. loadMoreCourses appends the next page using the same
 * filters. Failed side loads are swallowed, while a failed fresh load sets the error text and
 * empties the list.
 */
package com.belnenia.braroria.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belnenia.braroria.model.ActiveCourseItem
import com.belnenia.braroria.model.CourseBrowseItem
import com.belnenia.braroria.model.CreatorInfo
import com.belnenia.braroria.network.ActiveCoursesApiService

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import network.CourseBrowseApiService

/**
 * The same language value is sent with every request; each service gets a new instance when none
 * is passed in.
 */
class CourseBrowseViewModel(
    private val language: String = "en",
    private val apiService: CourseBrowseApiService = CourseBrowseApiService(),
    private val activeCoursesApiService: ActiveCoursesApiService = ActiveCoursesApiService()
) : ViewModel() {

    private val _courses = MutableStateFlow<List<CourseBrowseItem>>(emptyList())
    val courses: StateFlow<List<CourseBrowseItem>> = _courses.asStateFlow()

    private val _activeCourses = MutableStateFlow<List<ActiveCourseItem>>(emptyList())
    val activeCourses: StateFlow<List<ActiveCourseItem>> = _activeCourses.asStateFlow()

    private val _activeCoursesLoading = MutableStateFlow(false)
    val activeCoursesLoading: StateFlow<Boolean> = _activeCoursesLoading.asStateFlow()

    private val _featuredCourse = MutableStateFlow<CourseBrowseItem?>(null)
    val featuredCourse: StateFlow<CourseBrowseItem?> = _featuredCourse.asStateFlow()

    private val _creators = MutableStateFlow<List<CreatorInfo>>(emptyList())
    val creators: StateFlow<List<CreatorInfo>> = _creators.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    // Pagination state
    private val _currentPage = MutableStateFlow(1)

    /**
     * Set from each response's hasNext and cleared when a fresh load fails; while it is false,
     * loadMoreCourses returns without doing anything.
     */
    private val _hasNextPage = MutableStateFlow(false)

    private val _isLoadingMore = MutableStateFlow(false)
    val isLoadingMore: StateFlow<Boolean> = _isLoadingMore.asStateFlow()

    // Jobs of the running fresh load and page load, both cancelled when a fresh load starts
    private var fetchJob: Job? = null
    /**
     * Only fetchCourses cancels these jobs, so a page load started during a fresh load would race
     * it; the guard in loadMoreCourses prevents that.
     */
    private var loadMoreJob: Job? = null

    // Filter/sort state
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedCreatorId = MutableStateFlow<String?>(null)
    val selectedCreatorId: StateFlow<String?> = _selectedCreatorId.asStateFlow()

    private val _sortOrder = MutableStateFlow("alphabetical")
    val sortOrder: StateFlow<String> = _sortOrder.asStateFlow()

    private val _inProgressOnly = MutableStateFlow(false)
    val inProgressOnly: StateFlow<Boolean> = _inProgressOnly.asStateFlow()

    /**
     * Catches only what escapes the try blocks below, so it covers failures outside them; it also
     * clears _loading so the screen does not stay in a loading state.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        // Log the error and update the error state
        println("Error in CourseBrowseViewModel: ${throwable.message}")
        throwable.printStackTrace()
        _error.value = throwable.message ?: "An unknown error occurred"
        _loading.value = false
    }

    init {
        fetchCreators()
        fetchCourses()
        fetchActiveCourses()
        fetchFeaturedCourse()
        setupSearchDebouncing()
    }

    private fun setupSearchDebouncing() {
        viewModelScope.launch(coroutineExceptionHandler) {
            // A StateFlow hands its current value to a new collector, so the initial empty query
            // also triggers a fetch after 300 ms, replacing the load started in init. Equal
            // consecutive queries are conflated and do not fetch again.
            _searchQuery
                .debounce(300)
                .collectLatest {
                    // fetchCourses launches its own coroutine and returns at once, and drops
                    // the fetch still running when a newer query arrives.
                    fetchCourses()
                }
        }
    }

    private fun fetchCreators() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = apiService.getCreators(language)
                _creators.value = response.creators
            } catch (e: Exception) {
                println("Error fetching creators: ${e.message}")
                // Non-fatal error, don't set error state
            }
        }
    }

    private fun fetchActiveCourses() {
        viewModelScope.launch(coroutineExceptionHandler) {
            _activeCoursesLoading.value = true
            try {
                _activeCourses.value = activeCoursesApiService.getActiveCourses(language)
            } catch (e: Exception) {
                // Non-fatal error, don't set error state
                _activeCourses.value = emptyList()
            } finally {
                // Runs on success and failure alike, so the flag never stays true after the
                // request ends.
                _activeCoursesLoading.value = false
            }
        }
    }

    private fun fetchFeaturedCourse() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = apiService.getFeaturedCourse(language)
                _featuredCourse.value = response
            } catch (e: Exception) {
                // Non-fatal error, featured course is optional
                _featuredCourse.value = null
            }
        }
    }

    fun fetchCourses() {
        // Cancel any ongoing load and load more job when starting a fresh load
        fetchJob?.cancel()
        loadMoreJob?.cancel()
        
        fetchJob = viewModelScope.launch(coroutineExceptionHandler) {
            _loading.value = true
            _error.value = null
            // Resetting to 1 means the next loadMoreCourses asks for page 2 of the new result set.
            _currentPage.value = 1

            try {
                val response = apiService.getBrowseCourses(
                    creatorId = _selectedCreatorId.value,
                    searchQuery = _searchQuery.value.takeIf { it.isNotBlank() },
                    sortBy = _sortOrder.value,
                    inProgressOnly = _inProgressOnly.value,
                    language = language,
                    page = 1
                )
                _courses.value = response.data
                _hasNextPage.value = response.hasNext
            } catch (e: Exception) {
                // Rethrown so a cancelled load does not write an error or an empty list over the
                // load that replaced it.
                if (e is CancellationException) throw e
                _error.value = e.message ?: "Failed to load courses"
                _courses.value = emptyList()
                _hasNextPage.value = false
            } finally {
                // A dropped load leaves the flag to the load that replaced it.
                if (isActive) _loading.value = false
            }
        }
    }

    fun loadMoreCourses() {
        // Returns while a page load or fresh load is running, or when there are no more pages, so
        // pages from different filter sets never get mixed.
        if (_isLoadingMore.value || !_hasNextPage.value || _loading.value) return

        // Set before the launch so a second call in the same frame stops at the guard.
        _isLoadingMore.value = true

        loadMoreJob = viewModelScope.launch(coroutineExceptionHandler) {
            try {
                // After page 1, nextPage is 2. _currentPage only advances on success, so a failed
                // page is requested again on the next call.
                val nextPage = _currentPage.value + 1
                val response = apiService.getBrowseCourses(
                    creatorId = _selectedCreatorId.value,
                    searchQuery = _searchQuery.value.takeIf { it.isNotBlank() },
                    sortBy = _sortOrder.value,
                    inProgressOnly = _inProgressOnly.value,
                    language = language,
                    page = nextPage
                )
                // Appends rather than replaces, keeping the earlier pages in order.
                _courses.value = _courses.value + response.data
                _currentPage.value = nextPage
                _hasNextPage.value = response.hasNext
            } catch (e: Exception) {
                // A failed page leaves _error and _hasNextPage untouched, so scrolling again
                // retries it.
                println("Error loading more courses: ${e.message}")
            } finally {
                // Also runs when fetchCourses cancels this job, so the flag is cleared before the
                // fresh load's results arrive.
                _isLoadingMore.value = false
            }
        }
    }

    fun onSearchChange(query: String) {
        // Does not fetch directly; the debounced collector picks up the change.
        _searchQuery.value = query
    }

    fun filterByCreator(creatorId: String?) {
        _selectedCreatorId.value = creatorId
        fetchCourses()
    }

    fun setSortOrder(sortOrder: String) {
        _sortOrder.value = sortOrder
        fetchCourses()
    }

    fun toggleInProgressFilter() {
        _inProgressOnly.value = !_inProgressOnly.value
        // Each filter change restarts from page 1 immediately, with no debounce.
        fetchCourses()
    }

    fun setInProgressFilter(inProgress: Boolean) {
        _inProgressOnly.value = inProgress
        fetchCourses()
    }

    fun clearFilters() {
        _selectedCreatorId.value = null
        // The search query is left as it is, so an active search still applies after the filters
        // are cleared.
        _sortOrder.value = "alphabetical"
        _inProgressOnly.value = false
        fetchCourses()
    }

    fun clearError() {
        _error.value = null
    }

    fun retry() {
        // The error is cleared first, although fetchCourses also clears it once its coroutine
        // starts.
        clearError()
        fetchCourses()
    }
}
