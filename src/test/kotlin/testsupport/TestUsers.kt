/*
 * Prepares test runs against the stub server and signs users up through the app's own FirebaseAuth
 * client. start must run before any view model is made, because it installs the single test-main
 * thread as Main. newUser creates an account, and actAs makes that account current and drops the
 * shared HTTP client. The two top-level helpers turn a StateFlow condition or a success/error
 * callback pair into a blocking wait with a timeout.
 */
package testsupport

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
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/** A user signed up at the stand-in; [email] is how friends look them up. */
class TestUser(val email: String, val auth: AuthResponse) {
    val id: String get() = auth.localId
}

/**
 * The stand-in backend, a single-thread Main dispatcher for viewModelScope, and users to switch
 * between. The app has one HTTP client whose bearer token is loaded once, so [actAs] makes a fresh
 * client: view models made before a switch must not be used after it.
 */
object TestUsers {
    /**
     * A daemon thread cannot keep the JVM from exiting, and all Main work runs on it one task at a
     * time.
     */
    private val main = Executors.newSingleThreadExecutor { Thread(it, "test-main").apply { isDaemon = true } }
        .asCoroutineDispatcher()

    @OptIn(ExperimentalCoroutinesApi::class)
    fun start() {
        StubBackend.start()
        Dispatchers.setMain(main)
    }

    fun newUser(prefix: String = "user"): TestUser = runBlocking {
        // The random UUID in the email keeps every signup unique across tests that share the
        // server.
        val email = "$prefix-${UUID.randomUUID()}@example.org"
        val done = CompletableDeferred<AuthResponse>()
        FirebaseAuth().signUpWithEmailAndPassword(email, "secret123", object : onCompletion<AuthResponse> {
            override fun onSuccess(result: AuthResponse) { done.complete(result) }
            override fun onError(e: Exception) { done.completeExceptionally(e) }
        })
        // await rethrows the exception passed to onError, so a failed signup fails the calling
        // test here.
        TestUser(email, done.await())
    }

    fun actAs(user: TestUser) {
        Firebase().setCurrentUser(FirebaseUser(user.email, user.auth.idToken, user.auth.localId))
        // The reset comes after the user is set, so the next client loads this user's token.
        HttpClientFactory.reset()
    }

    /** Starts the backend and signs in a fresh user. */
    fun startSignedIn(prefix: String = "user"): TestUser {
        start()
        return newUser(prefix).also { actAs(it) }
    }
}

/** Waits (up to 20 s) for a state that meets [predicate] and returns it; else fails showing the last state. */
fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T =
    runBlocking { withTimeoutOrNull(20_000) { first(predicate) } } ?: throw AssertionError("no such state within 20 s; last: $value")

/** Runs [block] with success and error callbacks and waits (up to 20 s) for one of them. */
fun awaitCallback(block: (onSuccess: () -> Unit, onError: (String) -> Unit) -> Unit) = runBlocking {
    // An error message becomes an AssertionError thrown from await. If neither callback runs
    // within 20 s, withTimeout throws instead.
    val done = CompletableDeferred<Unit>()
    block({ done.complete(Unit) }, { done.completeExceptionally(AssertionError(it)) })
    withTimeout(20_000) { done.await() }
}
