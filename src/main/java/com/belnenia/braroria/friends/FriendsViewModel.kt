/*
 * Holds the state of a friends screen as read-only StateFlows, each backed by a private
 * MutableStateFlow that only this class writes. Most actions first set a busy flag or add an id to
 * a busy set, launch a coroutine in viewModelScope that calls FriendApiService, then publish the
 * result and clear the busy marker in a finally block. Failures reach the UI through the shared
 * error flow or through caller callbacks, and loading or removing friends also records itself so
 * retry can repeat it. Accepting or declining a request refreshes the lists and, when one was
 * supplied, asks braroriaViewModel to reload its pending count.
 */
package com.belnenia.braroria.friends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.FriendListResponse
import com.belnenia.braroria.model.FriendRelationship
import com.belnenia.braroria.model.UserLookupResult
import com.belnenia.braroria.network.GlobalChallengeApiService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import network.FriendApiService
import unnamed.BraroriaViewModel

/**
 * braroriaViewModel is optional, so with the default null the accept and decline paths skip the
 * pending-count refresh.
 */
class FriendsViewModel(
    private val braroriaViewModel: BraroriaViewModel? = null,
) : ViewModel() {

    /**
     * Both services are built here rather than passed in, so every instance talks to its own
     * service objects.
     */
    private val apiService = FriendApiService()
    private val globalChallengeService = GlobalChallengeApiService()

    /**
     * Catches only what escapes a coroutine's own try blocks, such as an exception thrown by an
     * onError callback inside a catch. The message falls back to the class name when the exception
     * has none. The lambda reads _error only when it runs, which is after construction, so the
     * later declaration is not a problem.
     */
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        val message = exception.message ?: exception::class.simpleName
        _error.update { AppError.UnexpectedError("Unexpected error: $message") }
    }

    private val _friendsResponse = MutableStateFlow<FriendListResponse?>(null)
    val friendsResponse: StateFlow<FriendListResponse?> = _friendsResponse.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _error = MutableStateFlow<AppError?>(null)
    val error: StateFlow<AppError?> = _error.asStateFlow()

    private val _isAddingFriend = MutableStateFlow(false)
    val isAddingFriend: StateFlow<Boolean> = _isAddingFriend.asStateFlow()

    /**
     * Holds friend ids whose removal is in flight, so several rows can show progress at once.
     * Because it is a set, two overlapping removals of one id share a single entry, and the first
     * to finish clears it.
     */
    private val _removingFriends = MutableStateFlow<Set<String>>(emptySet())
    val removingFriends: StateFlow<Set<String>> = _removingFriends.asStateFlow()

    private val _lookupResult = MutableStateFlow<UserLookupResult?>(null)
    val lookupResult: StateFlow<UserLookupResult?> = _lookupResult.asStateFlow()

    private val _isLookingUp = MutableStateFlow(false)
    val isLookingUp: StateFlow<Boolean> = _isLookingUp.asStateFlow()

    private val _lookupError = MutableStateFlow<String?>(null)
    val lookupError: StateFlow<String?> = _lookupError.asStateFlow()

    private val _pendingRequests = MutableStateFlow<FriendListResponse?>(null)
    val pendingRequests: StateFlow<FriendListResponse?> = _pendingRequests.asStateFlow()

    private val _acceptingFriends = MutableStateFlow<Set<String>>(emptySet())
    val acceptingFriends: StateFlow<Set<String>> = _acceptingFriends.asStateFlow()

    private val _decliningFriends = MutableStateFlow<Set<String>>(emptySet())
    val decliningFriends: StateFlow<Set<String>> = _decliningFriends.asStateFlow()

    private val _selectedFriend = MutableStateFlow<FriendRelationship?>(null)
    val selectedFriend: StateFlow<FriendRelationship?> = _selectedFriend.asStateFlow()

    /**
     * Keeps only the most recent failure; any success of loadFriends, addFriend or removeFriend
     * sets it back to null.
     */
    private var lastFailedOperation: FailedOperation? = null

    private sealed class FailedOperation {
        object LoadFriends : FailedOperation()
        data class AddFriend(val friendEmail: String) : FailedOperation()
        data class RemoveFriend(val friendId: String) : FailedOperation()
    }

    /**
     * Must stay below every property declaration, because both loads touch the flows and would
     * find them uninitialised if this ran earlier.
     */
    init {
        loadFriends()
        loadPendingRequests()
    }

    /**
     * The flags change before launching, so the UI sees loading at once and a stale error
     * disappears; the finally block clears loading on every outcome.
     */
    fun loadFriends() {
        _isLoading.update { true }
        _error.update { null }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = apiService.listFriends()
                _friendsResponse.update { response }
                lastFailedOperation = null
            } catch (e: AppError) {
                lastFailedOperation = FailedOperation.LoadFriends
                _error.update { e }
            } catch (e: Exception) {
                lastFailedOperation = FailedOperation.LoadFriends
                _error.update { AppError.UnexpectedError("Failed to load friends: ${e.message ?: e::class.simpleName}") }
            } finally {
                _isLoading.update { false }
            }
        }
    }

    /**
     * Failures go only to onError and never to the shared error flow. The failure is still
     * recorded, but retry does nothing for AddFriend. The flag is cleared before loadFriends
     * starts, so the two indicators do not overlap.
     */
    fun addFriend(friendEmail: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        _isAddingFriend.update { true }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                apiService.addFriend(friendEmail)
                _isAddingFriend.update { false }
                lastFailedOperation = null
                loadFriends()
                onSuccess()
            } catch (e: AppError) {
                lastFailedOperation = FailedOperation.AddFriend(friendEmail)
                _isAddingFriend.update { false }
                onError(e.userMessage)
            } catch (e: Exception) {
                lastFailedOperation = FailedOperation.AddFriend(friendEmail)
                _isAddingFriend.update { false }
                onError("Failed to add friend. Check the email and try again.")
            }
        }
    }

    /**
     * The previous result is not cleared here, so after a failed lookup the old result and the new
     * error are both present until resetLookup.
     */
    fun lookupUser(email: String) {
        _isLookingUp.update { true }
        _lookupError.update { null }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val result = apiService.lookupUserByEmail(email)
                _lookupResult.update { result }
            } catch (e: AppError) {
                _lookupError.update { e.userMessage }
            } catch (e: Exception) {
                _lookupError.update { "User not found. Check the email and try again." }
            } finally {
                _isLookingUp.update { false }
            }
        }
    }

    /**
     * Returns all three lookup flows to their initial state, for example when a lookup dialog is
     * closed.
     */
    fun resetLookup() {
        _lookupResult.update { null }
        _isLookingUp.update { false }
        _lookupError.update { null }
    }

    /**
     * When the service returns false there is no reload, no error, no callback, and
     * lastFailedOperation is left unchanged; only the busy id is cleared.
     */
    fun removeFriend(friendId: String, onSuccess: () -> Unit) {
        _removingFriends.update { it + friendId }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val success = apiService.removeFriend(friendId)
                if (success) {
                    lastFailedOperation = null
                    loadFriends()
                    onSuccess()
                }
            } catch (e: AppError) {
                lastFailedOperation = FailedOperation.RemoveFriend(friendId)
                _error.update { e }
            } catch (e: Exception) {
                lastFailedOperation = FailedOperation.RemoveFriend(friendId)
                _error.update { AppError.UnexpectedError("Failed to remove friend: ${e.message ?: e::class.simpleName}") }
            } finally {
                _removingFriends.update { it - friendId }
            }
        }
    }

    fun clearError() {
        _error.update { null }
    }

    /**
     * Clears the error first, so a retry that fails again shows a fresh error. A failed removal is
     * repeated with an empty success callback.
     */
    fun retry() {
        _error.update { null }
        when (val operation = lastFailedOperation) {
            is FailedOperation.LoadFriends -> loadFriends()
            is FailedOperation.RemoveFriend -> removeFriend(operation.friendId) { }
            is FailedOperation.AddFriend -> { }
            null -> { /* nothing to retry */ }
        }
    }

    /**
     * This sets no loading flag and swallows every exception, so a failure leaves the earlier list
     * in place and is not recorded for retry.
     */
    fun loadPendingRequests() {
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                val response = apiService.getPendingRequests()
                _pendingRequests.update { response }
            } catch (e: Exception) {
                // Failures are ignored; pending requests stay unchanged
            }
        }
    }

    /**
     * loadFriends and loadPendingRequests each launch their own coroutine, so onSuccess runs
     * before the refreshed lists arrive. Failures set the error but not lastFailedOperation, so
     * retry will not repeat an accept.
     */
    fun acceptFriend(friendId: String, onSuccess: () -> Unit) {
        _acceptingFriends.update { it + friendId }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                apiService.acceptFriendRequest(friendId)
                loadFriends()
                loadPendingRequests()
                // When no BraroriaViewModel was supplied, the badge count is not refreshed.
                braroriaViewModel?.loadPendingFriendRequestCount()
                onSuccess()
            } catch (e: AppError) {
                _error.update { e }
            } catch (e: Exception) {
                _error.update { AppError.UnexpectedError("Failed to accept friend request: ${e.message ?: e::class.simpleName}") }
            } finally {
                _acceptingFriends.update { it - friendId }
            }
        }
    }

    /**
     * Declining reuses the removeFriend endpoint and ignores its Boolean result, then refreshes
     * only the pending list, since the friends list is unaffected.
     */
    fun declineFriend(friendId: String, onSuccess: () -> Unit) {
        _decliningFriends.update { it + friendId }
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                apiService.removeFriend(friendId)
                loadPendingRequests()
                braroriaViewModel?.loadPendingFriendRequestCount()
                onSuccess()
            } catch (e: AppError) {
                _error.update { e }
            } catch (e: Exception) {
                _error.update { AppError.UnexpectedError("Failed to decline friend request: ${e.message ?: e::class.simpleName}") }
            } finally {
                _decliningFriends.update { it - friendId }
            }
        }
    }

    /**
     * Opening the dialog for a friend also fixes which friend createChallenge will target.
     */
    fun onFriendClicked(friend: FriendRelationship) {
        _selectedFriend.update { friend }
    }

    /**
     * After this, createChallenge returns at once until another friend is selected.
     */
    fun dismissFriendDialog() {
        _selectedFriend.update { null }
    }

    /**
     * With no selected friend it returns silently, calling neither callback. The friend id is read
     * before launching, so dismissing the dialog mid-request does not change the challenge target.
     */
    fun createChallenge(gameType: String, difficulty: String = "MEDIUM", onSuccess: () -> Unit, onError: (String) -> Unit) {
        val friendId = _selectedFriend.value?.friendId ?: return
        viewModelScope.launch(coroutineExceptionHandler) {
            try {
                globalChallengeService.createChallenge(friendId, gameType, difficulty)
                onSuccess()
            } catch (e: AppError) {
                onError(e.userMessage)
            } catch (e: Exception) {
                onError("Failed to create challenge. Please try again.")
            }
        }
    }
}
