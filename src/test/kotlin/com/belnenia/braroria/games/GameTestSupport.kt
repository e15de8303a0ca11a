/*
 * Installs a MainClock as Dispatchers.Main for the game and dictionary tests, starts the
 * StubBackend and signs in one account, and provides findInGrid for word-search tests. start must
 * run before any view model is built, because it installs Main, and stop resets Main after each
 * test. The account is created lazily once per JVM and shared by every instance, so all tests
 * using this support act as that one user.
 */
package com.belnenia.braroria.games

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.resetMain
import testsupport.MainClock
import testsupport.StubBackend
import testsupport.TestUsers
import kotlin.test.fail

/** The games' view models run on Dispatchers.Main: here a [MainClock], with one signed-in account. */
class GameTestSupport : MainClock() {
    fun start() {
        StubBackend.start()
        // Reading the lazy property signs up and signs in only on the first start; later starts
        // read the cached Unit and do nothing more.
        signedIn
        installMain()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun stop() = Dispatchers.resetMain()

    companion object {
        /** One account per test run, signed up at the stand-in's sign-in service. */
        private val signedIn: Unit by lazy { TestUsers.actAs(TestUsers.newUser("games")) }
    }
}

/** Where [word] stands in [grid]: first and last cell, read in any of the eight directions. */
fun findInGrid(grid: List<List<Char>>, word: String): Pair<Pair<Int, Int>, Pair<Int, Int>> {
    // The eight (row, col) steps are right, down, down-right, up-right and their four reverses.
    val dirs = listOf(0 to 1, 1 to 0, 1 to 1, -1 to 1, 0 to -1, -1 to 0, -1 to -1, 1 to -1)
    for (r in grid.indices) for (c in grid[r].indices) for ((dr, dc) in dirs) {
        // getOrNull turns any step off the grid into null, which counts as a miss, and letters
        // compare ignoring case; for example "cat" from (2,0) with step (-1,1) checks (2,0), (1,1)
        // and (0,2).
        val hit = word.indices.all { k -> grid.getOrNull(r + dr * k)?.getOrNull(c + dc * k)?.equals(word[k], ignoreCase = true) == true }
        // Returns the first match in row-major order, with the end cell at start + step × (length
        // − 1).
        if (hit) return (r to c) to (r + dr * (word.length - 1) to c + dc * (word.length - 1))
    }
    // fail throws, so the function returns only when it has found the word.
    fail("$word is not in the grid")
}
