package com.belnenia.braroria.classes

import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseAuth
import com.belnenia.braroria.firebase.FirebaseUser
import com.belnenia.braroria.network.ClassApiService
import com.belnenia.braroria.network.HttpClientFactory
import firebase.AuthResponse
import firebase.onCompletion
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.setMain
import testsupport.StubBackend
import java.util.UUID
import kotlin.test.fail

/** A user signed up at the stand-in. */
class ClassUser(val email: String, val auth: AuthResponse) {
    val id: String get() = auth.localId
}

/**
 * Stand-in backend, users to switch between, and a test Main dispatcher (for the game view model
 * that plays a challenge turn) whose queue [until] runs while network replies arrive. The app's
 * HTTP client keeps one bearer token, so [actAs] makes a fresh one: services made before a switch
 * must not be used after it.
 */
@OptIn(ExperimentalCoroutinesApi::class)
object ClassTestSupport {
    /** The class the stand-in has ready, and its join code. */
    const val CLASS_ID = "1"
    private const val JOIN_CODE = "KERNOW1"
    private val scheduler = TestCoroutineScheduler()

    fun start() {
        StubBackend.start()
        Dispatchers.setMain(StandardTestDispatcher(scheduler))
    }

    fun newUser(): ClassUser = runBlocking {
        val email = "classes-${UUID.randomUUID()}@example.org"
        val done = CompletableDeferred<AuthResponse>()
        FirebaseAuth().signUpWithEmailAndPassword(email, "secret123", object : onCompletion<AuthResponse> {
            override fun onSuccess(result: AuthResponse) { done.complete(result) }
            override fun onError(e: Exception) { done.completeExceptionally(e) }
        })
        ClassUser(email, done.await())
    }

    fun actAs(user: ClassUser) {
        Firebase().setCurrentUser(FirebaseUser(user.email, user.auth.idToken, user.auth.localId))
        HttpClientFactory.reset()
    }

    /** A new user who has joined the class with its code, and is now the one acting. */
    fun newClassmate(): ClassUser = newUser().also {
        actAs(it)
        runBlocking { ClassApiService().joinClass(JOIN_CODE) }
    }

    /** Runs queued main-thread work until [cond] holds, for at most 10 s. */
    fun <T> until(state: StateFlow<T>, cond: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            scheduler.runCurrent()
            state.value.let { if (cond(it)) return it }
            Thread.sleep(5)
        }
        fail("Timed out; last state: ${state.value}")
    }

    /** Lets [ms] of the view models' time pass. */
    fun elapse(ms: Long) {
        scheduler.advanceTimeBy(ms)
        scheduler.runCurrent()
    }
}
