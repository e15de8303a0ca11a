/*
 * Checks the guard rules behind the account tasks. These cover form validation messages from
 * sign-up and sign-in, and the checks a password change makes. They also cover what a start does
 * with a stored session the service refuses or with a session that has no stored profile, and when
 * the onboarding view model lets a step advance.
 */
package com.belnenia.braroria.account

import app.cash.sqldelight.async.coroutines.awaitAsList
import com.belnenia.braroria.Database
import com.belnenia.braroria.authentication.AuthError
import com.belnenia.braroria.authentication.changePassword
import com.belnenia.braroria.onboarding.OnboardingViewModel
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import testsupport.TestUsers
import unnamed.UserProfile

/** The rules the account jobs rest on: input checks, session restore on start, the onboarding steps. */
class AccountRulesTest {
    @BeforeTest
    fun start() = TestUsers.start()

    @Test
    fun `sign-up and sign-in input checks stop bad input with the code's messages`() {
        val (vm, _) = startApp(newDriver())
        // Runs the form's sign-up and returns the dialog text it left, so each case needs only one
        // line.
        fun signUpMessage(form: AuthForm) = form.also { it.signUp(vm) }.text.value
        assertEquals("Name cannot be empty", signUpMessage(AuthForm(" ", newEmail(), "secret123")))
        assertEquals("Invalid email format", signUpMessage(AuthForm("Ann", "not-an-email", "secret123")))
        assertEquals("Password is too weak. Use at least 6 characters.", signUpMessage(AuthForm("Ann", newEmail(), "12345")))
        assertEquals("Passwords don't match", signUpMessage(AuthForm("Ann", newEmail(), "secret123", "secret124")))
        // A password of only a space counts as empty on login.
        assertEquals("Password cannot be empty", AuthForm(email = newEmail(), password = " ").also { it.login(vm) }.text.value)
        assertNull(vm.uiState.value.userProfile)
    }

    @Test
    fun `a password change checks the new password and the current one`() {
        val vm = signUpThroughApp(newDriver())
        // Returns the error the change reports, or null when it succeeds, so each rule is checked
        // by its error type.
        fun failure(current: String, new: String, confirm: String) =
            runCatching { awaitResult<Unit> { vm.changePassword(current, new, confirm, it) } }.exceptionOrNull()
        assertIs<AuthError.WeakPassword>(failure("secret123", "123", "123"))
        assertIs<AuthError.PasswordMismatch>(failure("secret123", "kernow-456", "kernow-457"))
        // A wrong current password with a valid new pair must give InvalidCredentials.
        assertIs<AuthError.InvalidCredentials>(failure("wrong-one", "kernow-456", "kernow-456"))
    }

    @Test
    fun `a stored refresh token the sign-in service rejects signs out and is removed`() {
        val driver = newDriver()
        val queries = Database(driver).databaseQueries
        runBlocking { queries.insertUser("old-id-token", "gone@example.org", "unknown-refresh-token", "gone@example.org", "gone-uid") }
        val (_, state) = startApp(driver)
        assertNull(state.userProfile)
        // Removal may come after the start reports its state, so the test polls the user table
        // until it is empty.
        eventually { queries.selectAllUsers().awaitAsList().isEmpty() }
    }

    @Test
    fun `a refreshed session without a stored profile falls back to a basic profile`() {
        val user = TestUsers.newUser("account")
        val driver = newDriver()
        runBlocking {
            // A valid session row is stored for a user with no profile saved, so the start can
            // refresh the session but finds no profile to read.
            Database(driver).databaseQueries.insertUser(user.auth.idToken, user.email, user.auth.refreshToken, user.email, user.id)
        }
        val profile = startApp(driver).second.userProfile!!
        assertTrue(profile.isBasicProfile)
        assertEquals(user.email.substringBefore('@'), profile.displayName)
    }

    @Test
    fun `onboarding steps advance only once each step's choice is made`() {
        val vm = OnboardingViewModel(UserProfile(id = "u", displayName = "Ann", email = "ann@example.org"))
        fun step() = vm.uiState.value.currentStep
        vm.previousStep()
        // Going back from the first step stays at step 1.
        assertEquals(1, step())
        vm.nextStep()
        vm.nextStep()
        // The first step needs no choice, but the second nextStep is held at 2 until a motivation
        // is set.
        assertEquals(2, step())
        vm.setMotivation("Travel")
        vm.nextStep()
        vm.nextStep()
        assertEquals(3, step())
        vm.setDailyGoal(15)
        vm.nextStep()
        vm.nextStep()
        assertEquals(4, step())
        vm.previousStep()
        assertEquals(3, step())
        // The daily goal is still set, so going forward from 3 reaches 4 again at once.
        vm.nextStep()
        vm.selectCourse("course-1")
        vm.nextStep()
        // Step 4 advances only after a course is selected.
        assertEquals(5, step())
    }
}
