/*
 * Sets up the shared backend and Main clock for the class tests and makes users who are already
 * members of the class.
 */
package com.belnenia.braroria.classes

import com.belnenia.braroria.network.ClassApiService
import kotlinx.coroutines.runBlocking
import testsupport.MainClock
import testsupport.StubBackend
import testsupport.TestUser
import testsupport.TestUsers

/**
 * Stand-in backend, users to switch between ([TestUsers]), and a test Main dispatcher
 * ([MainClock], for the game view model that plays a challenge turn). The app's HTTP client keeps
 * one bearer token, so [actAs] makes a fresh one: services made before a switch must not be used
 * after it.
 */
object ClassTestSupport : MainClock() {
    /** The class the stand-in has ready, and its join code. */
    const val CLASS_ID = "1"
    private const val JOIN_CODE = "KERNOW1"

    /**
     * Both steps must run before any service call; the test classes call this from BeforeAll.
     */
    fun start() {
        StubBackend.start()
        installMain()
    }

    fun newUser(): TestUser = TestUsers.newUser("classes")

    fun actAs(user: TestUser) = TestUsers.actAs(user)

    /** A new user who has joined the class with its code, and is now the one acting. */
    fun newClassmate(): TestUser = newUser().also {
        actAs(it)
        runBlocking { ClassApiService().joinClass(JOIN_CODE) }
    }
}
