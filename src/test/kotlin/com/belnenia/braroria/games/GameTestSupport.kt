package com.belnenia.braroria.games

import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseAuth
import com.belnenia.braroria.firebase.FirebaseUser
import firebase.AuthResponse
import firebase.onCompletion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import testsupport.StubBackend
import kotlin.test.fail

/**
 * The games' view models run on Dispatchers.Main: here a test dispatcher whose clock the tests
 * move, so answer pauses and countdowns pass at once. Network replies arrive in real time, so
 * [until] runs the main queue while it waits for them.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class GameTestSupport {
    private val scheduler = TestCoroutineScheduler()

    fun start() {
        StubBackend.start()
        signedIn
        Dispatchers.setMain(StandardTestDispatcher(scheduler))
    }

    fun stop() = Dispatchers.resetMain()

    /** Runs queued main-thread work until [cond] holds for the state, for at most 10 s. */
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

    companion object {
        /** One account per test run, signed up at the stand-in's sign-in service. */
        private val signedIn: Unit by lazy {
            val email = "games-${System.nanoTime()}@example.test"
            var auth: AuthResponse? = null
            runBlocking {
                FirebaseAuth().signUpWithEmailAndPassword(email, "secret-pass-1", object : onCompletion<AuthResponse> {
                    override fun onSuccess(result: AuthResponse) { auth = result }
                    override fun onError(e: Exception) = throw e
                })
            }
            Firebase().setCurrentUser(FirebaseUser(email, auth!!.idToken, auth!!.localId))
        }
    }
}

/** Where [word] stands in [grid]: first and last cell, read in any of the eight directions. */
fun findInGrid(grid: List<List<Char>>, word: String): Pair<Pair<Int, Int>, Pair<Int, Int>> {
    val dirs = listOf(0 to 1, 1 to 0, 1 to 1, -1 to 1, 0 to -1, -1 to 0, -1 to -1, 1 to -1)
    for (r in grid.indices) for (c in grid[r].indices) for ((dr, dc) in dirs) {
        val hit = word.indices.all { k -> grid.getOrNull(r + dr * k)?.getOrNull(c + dc * k)?.equals(word[k], ignoreCase = true) == true }
        if (hit) return (r to c) to (r + dr * (word.length - 1) to c + dc * (word.length - 1))
    }
    fail("$word is not in the grid")
}
