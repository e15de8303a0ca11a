/*
 * Gives the account tests their shared setup: a new on-disk SQLite database per call, unique
 * emails and a holder for the sign-in form's state. It also provides blocking wrappers that start
 * the app, sign a user up, poll a condition or turn a callback into a return value. Every wait is
 * capped at 20 s, so a stuck backend fails the test instead of hanging it.
 */
package com.belnenia.braroria.account

import androidx.compose.runtime.mutableStateOf
import app.cash.sqldelight.async.coroutines.synchronous
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import authentication.runEmailLogin
import authentication.runEmailSignUp
import com.belnenia.braroria.Database
import com.belnenia.braroria.analytics.AnalyticsService
import com.belnenia.braroria.authentication.AuthenticationState
import com.belnenia.braroria.authentication.AuthenticationViewModel
import firebase.onCompletion
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import testsupport.await

/** A fresh local database in a temp file, so a second view model on it is a restart. */
fun newDriver(): SqlDriver {
    val file = File.createTempFile("account", ".db").apply { deleteOnExit() }
    // The schema is created at once on the new file, so the database starts empty and ready for
    // AuthenticationViewModel.
    return JdbcSqliteDriver("jdbc:sqlite:${file.absolutePath}").also { Database.Schema.synchronous().create(it) }
}

/**
 * A random UUID keeps each address unique, so sign-ups across tests do not clash.
 */
fun newEmail() = "account-${UUID.randomUUID()}@example.org"

/** The sign-in form's fields and dialog, as AuthenticationView holds them. */
class AuthForm(name: String = "", email: String = "", password: String = "", confirm: String = password) {
    val name = mutableStateOf(name)
    val email = mutableStateOf(email)
    val password = mutableStateOf(password)
    val confirm = mutableStateOf(confirm)
    val loading = mutableStateOf(true)
    val title = mutableStateOf("")
    val text = mutableStateOf("")
    val dialog = mutableStateOf(false)

    fun signUp(vm: AuthenticationViewModel) = runBlocking {
        // The form's states are passed in as they are, so the run writes its loading flag and
        // dialog into them for the tests to read.
        runEmailSignUp(vm, name, email, password, confirm, AnalyticsService(), loading, title, text, dialog)
    }

    fun login(vm: AuthenticationViewModel) = runBlocking {
        runEmailLogin(vm, email, password, AnalyticsService(), loading, title, text, dialog)
    }
}

/** A started view model on [driver] once its session check is done. */
fun startApp(driver: SqlDriver): Pair<AuthenticationViewModel, AuthenticationState> {
    val vm = AuthenticationViewModel(sqlDriver = driver)
    // Returns the first state with loading false, which is when the start has settled on signed in
    // or signed out.
    return vm to vm.uiState.await { !it.loading }
}

/** Signs a new user up through the sign-up form; returns the view model holding the profile. */
fun signUpThroughApp(driver: SqlDriver, email: String = newEmail()): AuthenticationViewModel {
    val (vm, _) = startApp(driver)
    // Every sign-up uses this name and password; other tests log in with secret123 and expect
    // Jenifer.
    AuthForm("Jenifer", email, "secret123").signUp(vm)
    vm.uiState.await { it.userProfile != null }
    return vm
}

/** Waits (up to 20 s) until [condition] holds. */
fun eventually(condition: suspend () -> Boolean) = runBlocking {
    // Checks every 50 ms; after 20 s withTimeout throws, which fails the test.
    withTimeout(20_000) { while (!condition()) delay(50) }
}

/** Runs [block] with a callback and returns what it reports (an error is thrown). */
fun <T> awaitResult(block: suspend (onCompletion<T>) -> Unit): T = runBlocking {
    val done = CompletableDeferred<T>()
    block(object : onCompletion<T> {
        override fun onSuccess(result: T) { done.complete(result) }
        // An error fails the deferred, so await rethrows it to the caller of awaitResult.
        override fun onError(e: Exception) { done.completeExceptionally(e) }
    })
    // A callback that never fires fails after 20 s instead of blocking forever.
    withTimeout(20_000) { done.await() }
}
