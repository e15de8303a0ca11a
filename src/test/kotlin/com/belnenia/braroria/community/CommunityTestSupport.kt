/*
 * Starts the shared backend and test users once per test class and records who was signed in, so
 * stop can restore that user and reset the HTTP client factory and the Main dispatcher for later
 * classes. start must run before newUser or actAs, and stop after the last test.
 */
package com.belnenia.braroria.community

import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseUser
import com.belnenia.braroria.network.HttpClientFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.resetMain
import testsupport.TestUser
import testsupport.TestUsers

/**
 * The shared stand-in backend and users ([TestUsers]), and the signed-in user and Main dispatcher
 * handed back as other test classes left them.
 */
object CommunityTestSupport {
    /**
     * Null is saved as it is when no one was signed in, and stop hands it back unchanged.
     */
    private var userBefore: FirebaseUser? = null

    fun start() {
        TestUsers.start()
        userBefore = Firebase.currentUser
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun stop() {
        Firebase().setCurrentUser(userBefore)
        HttpClientFactory.reset()
        // resetMain returns Dispatchers.Main to its original dispatcher, undoing any setMain a
        // test installed.
        Dispatchers.resetMain()
    }

    fun newUser(): TestUser = TestUsers.newUser("community")

    fun actAs(user: TestUser) = TestUsers.actAs(user)
}
