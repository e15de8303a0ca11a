package com.belnenia.braroria.community

import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseAuth
import com.belnenia.braroria.firebase.FirebaseUser
import com.belnenia.braroria.network.HttpClientFactory
import firebase.AuthResponse
import firebase.onCompletion
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import testsupport.StubBackend

/** A user signed up at the stand-in; [email] is how friends look them up. */
class TestUser(val email: String, val auth: AuthResponse) {
    val id: String get() = auth.localId
}

/**
 * Stand-in backend, a single-thread Main dispatcher for viewModelScope, and users to switch
 * between. The app has one HTTP client whose bearer token is loaded once, so [actAs] makes a
 * fresh client: view models made before a switch must not be used after it.
 */
object CommunityTestSupport {
    private val main = Executors.newSingleThreadExecutor { Thread(it, "community-main").apply { isDaemon = true } }
        .asCoroutineDispatcher()

    private var userBefore: FirebaseUser? = null

    @OptIn(ExperimentalCoroutinesApi::class)
    fun start() {
        StubBackend.start()
        Dispatchers.setMain(main)
        userBefore = Firebase.currentUser
    }

    /** Hands the signed-in user and the Main dispatcher back as other test classes left them. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun stop() {
        Firebase().setCurrentUser(userBefore)
        HttpClientFactory.reset()
        Dispatchers.resetMain()
    }

    fun newUser(): TestUser = runBlocking {
        val email = "community-${UUID.randomUUID()}@example.org"
        val done = CompletableDeferred<AuthResponse>()
        FirebaseAuth().signUpWithEmailAndPassword(email, "secret123", object : onCompletion<AuthResponse> {
            override fun onSuccess(result: AuthResponse) { done.complete(result) }
            override fun onError(e: Exception) { done.completeExceptionally(e) }
        })
        TestUser(email, done.await())
    }

    fun actAs(user: TestUser) {
        Firebase().setCurrentUser(FirebaseUser(user.email, user.auth.idToken, user.auth.localId))
        HttpClientFactory.reset()
    }
}

/** Waits (up to 20 s) for a state that meets [predicate] and returns it. */
fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T =
    runBlocking { withTimeout(20_000) { first(predicate) } }

/** Runs [block] with success and error callbacks and waits (up to 20 s) for one of them. */
fun awaitCallback(block: (onSuccess: () -> Unit, onError: (String) -> Unit) -> Unit) = runBlocking {
    val done = CompletableDeferred<Unit>()
    block({ done.complete(Unit) }, { done.completeExceptionally(AssertionError(it)) })
    withTimeout(20_000) { done.await() }
}
