package com.belnenia.braroria.games

import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseAuth
import com.belnenia.braroria.firebase.FirebaseUser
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
import kotlinx.coroutines.withTimeoutOrNull
import testsupport.StubBackend

/** Stand-in backend, a single-thread Main dispatcher for viewModelScope, and a fresh signed-in user. */
object Games2Support {
    private val main = Executors.newSingleThreadExecutor { Thread(it, "games2-main").apply { isDaemon = true } }
        .asCoroutineDispatcher()

    @OptIn(ExperimentalCoroutinesApi::class)
    fun startSignedIn() {
        StubBackend.start()
        Dispatchers.setMain(main)
        runBlocking {
            val email = "games2-${UUID.randomUUID()}@example.org"
            val done = CompletableDeferred<AuthResponse>()
            FirebaseAuth().signUpWithEmailAndPassword(email, "secret123", object : onCompletion<AuthResponse> {
                override fun onSuccess(result: AuthResponse) { done.complete(result) }
                override fun onError(e: Exception) { done.completeExceptionally(e) }
            })
            val auth = done.await()
            Firebase().setCurrentUser(FirebaseUser(email, auth.idToken, auth.localId))
        }
    }
}

/** Waits (up to 20 s) for a state that meets [predicate] and returns it; else fails showing the last state. */
fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T =
    runBlocking { withTimeoutOrNull(20_000) { first(predicate) } } ?: throw AssertionError("no such state within 20 s; last: $value")
