/*
 * Drives the authentication screens: it validates input, runs email sign-up and login through
 * FirebaseAuth, starts Google and Apple sign-in, restores a saved session, logs out and tracks
 * email verification, all published as one AuthenticationState flow. Construction builds database
 * queries from the optional SqlDriver, hands them to TokenManager and then starts a session check,
 * so databaseQuery must be set before either of those runs. Callback results flow into store,
 * create and update helpers, which launch coroutines in viewModelScope with one shared exception
 * handler. Failures are sorted into AuthError by parseFirebaseError, and only unsorted ones go to
 * crash reporting.
 */
package com.belnenia.braroria.authentication

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cash.sqldelight.db.SqlDriver
import co.touchlab.kermit.Logger
import com.belnenia.braroria.Database
import com.belnenia.braroria.DatabaseQueries
import com.belnenia.braroria.crash.CrashReportingManager
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.firebase.FirebaseAuth
import com.belnenia.braroria.firebase.FirebaseUser
import com.belnenia.braroria.firebase.TokenManager
import com.belnenia.braroria.notifications.NotificationManager
import firebase.AuthResponse
import firebase.onCompletion
import io.ktor.client.plugins.HttpRequestTimeoutException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import unnamed.UserProfile

/**
 * A null sqlDriver means there is no local database: databaseQuery stays null, session restore
 * falls back to the web session check, and the store helpers do nothing.
 */
class AuthenticationViewModel(
    var firebase: Firebase = Firebase(),

    var sqlDriver: SqlDriver?
) : ViewModel() {

    /**
     * Declared without an initializer, so it must be assigned in init. It is assigned only after
     * TokenManager has been initialized.
     */
    internal var firebaseAuth: FirebaseAuth

    private val crashReportingManager = CrashReportingManager()

    /**
     * Stays null when sqlDriver is null. Every user of it checks for null first, so a missing
     * database skips storage rather than failing.
     */
    internal var databaseQuery: DatabaseQueries? = null
    internal val driver: SqlDriver?
        get() = sqlDriver

    /**
     * Only this class and its module write to this flow. The UI collects the read-only uiState
     * view, which always reflects the latest copy() update.
     */
    internal val _uiState = MutableStateFlow(AuthenticationState())
    val uiState: StateFlow<AuthenticationState> = _uiState.asStateFlow()

    /**
     * Shared by every coroutine launched here. An uncaught throw is logged and clears loading, so
     * the UI does not spin forever. The userProfile and verification fields are left as they were.
     */
    val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Logger.e("AuthenticationViewModel", throwable) { "Unhandled coroutine error" }
        _uiState.update { it.copy(loading = false) }
    }

    init {
        // Database is built only when a driver exists. This must happen before
        // TokenManager.initialize and checkSession, because both read databaseQuery.
        sqlDriver?.let { driver ->
            val database = Database(driver)
            databaseQuery = database.databaseQueries
        }
        TokenManager.initialize(databaseQuery)
        firebaseAuth = FirebaseAuth()
        // A restored session sets the current user first and then checks email verification before
        // the UI state changes. Any restore failure, including no saved session, clears loading
        // and userProfile so the login screen can show.
        checkSession(object :
            onCompletion<Pair<FirebaseUser, UserProfile>> {
            override fun onSuccess(currentUser: Pair<FirebaseUser, UserProfile>) {
                firebase.currentUser = currentUser.first
                viewModelScope.launch(coroutineExceptionHandler) {
                    verifyEmailAndUpdateState(currentUser)
                }
            }

            override fun onError(e: Exception) {
                _uiState.update { it.copy(loading = false, userProfile = null) }
            }
        })
    }

    /**
     * Requires one @ with at least one allowed character on each side. No dot is required, so
     * "a@b" passes, while "a@b@c" fails because @ is not allowed after the first one.
     */
    fun validateEmail(email: String): Boolean {
        return if (email == "") false else Regex("^[a-zA-Z0-9+_.-]+@[a-zA-Z0-9.-]+$").matches(
            email
        )
    }
 
    /**
     * Checks run in a fixed order and the first match wins: the timeout type first, then the
     * exception class name, then substrings of the message. For example, a message
     * "INVALID_PASSWORD : bad" becomes InvalidCredentials. A null message falls through to
     * Unknown("Unknown error").
     */
    internal fun parseFirebaseError(e: Exception): AuthError {
        // An anonymous exception class has no simpleName, so the name checks below never match it.
        // Only an exact IOException class name counts; subclasses with other names go on to the
        // message checks.
        val exceptionType = e::class.simpleName ?: ""
        
        // Timeout errors
        if (e is HttpRequestTimeoutException) {
            return AuthError.NetworkError("Request timed out. Please check your connection.")
        }
        
        // Network errors by exception type
        if (exceptionType.contains("UnknownHost") || 
            exceptionType.contains("ConnectException") || 
            exceptionType.contains("SocketTimeout") ||
            exceptionType == "IOException") {
            return AuthError.NetworkError()
        }
        
        val message = e.message ?: "Unknown error"
        return when {
            // Invalid credentials (various Firebase responses)
            message.contains("INVALID_LOGIN_CREDENTIALS") -> AuthError.InvalidCredentials()
            message.contains("INVALID_PASSWORD") -> AuthError.InvalidCredentials()
            message.contains("EMAIL_NOT_FOUND") -> AuthError.InvalidCredentials()
            message.contains("MISSING_PASSWORD") -> AuthError.InvalidCredentials()
            
            // User disabled
            message.contains("USER_DISABLED") -> AuthError.ServerError("This account has been disabled.")
            
            // Network errors by message
            message.contains("NETWORK_ERROR") -> AuthError.NetworkError()
            message.contains("Unable to resolve host", ignoreCase = true) -> AuthError.NetworkError()
            
            // Duplicate user
            message.contains("EMAIL_EXISTS") -> AuthError.UserExists()
            
            // Weak password from server
            message.contains("WEAK_PASSWORD") -> AuthError.WeakPassword()
            
            // Too many attempts
            message.contains("TOO_MANY_ATTEMPTS_TRY_LATER") -> AuthError.ServerError("Too many attempts. Please try again later.")
            
            else -> AuthError.Unknown(message)
        }
    }

    /**
     * The breadcrumb is always logged. The exception itself is reported only when it cannot be
     * classified, or when it is classified as Unknown. Callers that have already parsed the error
     * pass it as classified to avoid parsing twice. A non-Exception Throwable with no
     * classification is always reported.
     */
    internal fun reportAuthError(e: Throwable, breadcrumb: String, classified: AuthError? = null) {
        crashReportingManager.log(breadcrumb)
        val parsed = classified ?: (e as? Exception)?.let { parseFirebaseError(it) }
        if (parsed == null || parsed is AuthError.Unknown) {
            crashReportingManager.logException(e)
        }
    }

    // Authentication Management
    suspend fun signUp(
        name: String,
        email: String,
        password: String,
        confirmPassword: String,
        completion: onCompletion<UserProfile>
    ) {
        // Each check reports through completion and returns before any network call. The order
        // decides which error the user sees: a 5-character password that also mismatches gets
        // WeakPassword, not PasswordMismatch.
        try {
            // Validate input
            if (name.isBlank()) {
                completion.onError(AuthError.Unknown("Name cannot be empty"))
                return
            }
            
            if (!validateEmail(email)) {
                completion.onError(AuthError.Unknown("Invalid email format"))
                return
            }
            
            if (password.length < 6) {
                completion.onError(AuthError.WeakPassword())
                return
            }
            
            if (password != confirmPassword) {
                completion.onError(AuthError.PasswordMismatch())
                return
            }
            
            
            // On success, storing tokens and creating the profile each launch their own coroutine.
            // Neither waits for the other, and completion is handed on to the profile creation
            // path.
            firebaseAuth.signUpWithEmailAndPassword(email, password, object : onCompletion<AuthResponse> {
                override fun onSuccess(res: AuthResponse) {
                    storeUserDetails(res)
                    createUserInDatabase(
                        res.localId,
                        name,
                        res.email,
                        res.refreshToken,
                        completion,
                        res.idToken
                    )
                }

                override fun onError(e: Exception) {
                    reportAuthError(e, "Sign-up failed for email: ${email.take(3)}***")
                    completion.onError(parseFirebaseError(e))
                }
            })
        } catch (e: Exception) {
            Logger.e("SignUp", e) { "Unexpected error during sign up" }
            val parsed = parseFirebaseError(e)
            reportAuthError(e, "Sign-up threw for email: ${email.take(3)}***", parsed)
            completion.onError(parsed)
        }
    }
    
    // Login and User Management
    suspend fun login(email: String, password: String, completion: onCompletion<UserProfile>) {
        // Login checks less than sign-up does: there is no name or length rule, and the password
        // only has to be non-blank.
        try {
            // Validate input
            if (!validateEmail(email)) {
                completion.onError(AuthError.Unknown("Invalid email format"))
                return
            }
            
            if (password.isBlank()) {
                completion.onError(AuthError.Unknown("Password cannot be empty"))
                return
            }
            
            
            firebaseAuth.login(email, password, object : onCompletion<AuthResponse> {
                override fun onSuccess(res: AuthResponse) {
                    storeUserDetails(res)
                    // Login updates the existing profile record rather than creating one. The ID
                    // token is passed separately from the refresh token.
                    updateUserInDatabase(res.localId, res.email, res.refreshToken, completion, res.idToken)
                }

                override fun onError(e: Exception) {
                    reportAuthError(e, "Login failed for email: ${email.take(3)}***")
                    completion.onError(parseFirebaseError(e))
                }
            })
        } catch (e: Exception) {
            Logger.e("Login", e) { "Unexpected error during login" }
            val parsed = parseFirebaseError(e)
            reportAuthError(e, "Login threw for email: ${email.take(3)}***", parsed)
            completion.onError(parsed)
        }
    }

    fun processGoogleSignInResult(result: GoogleSignInResult, completion: onCompletion<UserProfile>) {
        // Each social sign-in entry point runs its suspend flow in viewModelScope. It is therefore
        // cancelled when the ViewModel is cleared, and its failures reach
        // coroutineExceptionHandler.
        viewModelScope.launch(coroutineExceptionHandler) {
            handleGoogleSignInResult(result, completion)
        }
    }

    fun signInWithGoogle(googleSignInHelper: GoogleSignInHelper, completion: onCompletion<UserProfile>) {
        viewModelScope.launch(coroutineExceptionHandler) {
            signInWithGoogleFlow(googleSignInHelper, completion)
        }
    }

    fun signInWithApple(appleSignInHelper: AppleSignInHelper, completion: onCompletion<UserProfile>) {
        viewModelScope.launch(coroutineExceptionHandler) {
            handleAppleSignIn(appleSignInHelper, completion)
        }
    }

    /**
     * The current user is set synchronously, before the coroutine starts, so anything that reads
     * firebase.currentUser during the async creation already sees the new ID token. photoUrl
     * defaults to null for email sign-up.
     */
    internal fun createUserInDatabase(
        uid: String,
        name: String,
        email: String,
        refreshToken: String,
        completion: onCompletion<UserProfile>,
        idToken: String,
        photoUrl: String? = null
    ) {
        // 1. Create FirebaseUser with the ID token
        val firebaseUser = FirebaseUser(
            email = email,
            idToken = idToken,
            localId = uid
        )
        
        // 2. Make it the current user
        firebase.currentUser = firebaseUser

        // 3. Initialize Service
        val userService = UserService(firebaseUser)
        
        viewModelScope.launch(coroutineExceptionHandler) {
            createUserInDatabaseAsync(userService, uid, name, email, photoUrl, completion)
        }
    }

    /**
     * After this runs, firebase.currentUser holds the user built with the short-lived ID token,
     * and UserService is given that same user.
     */
    private fun updateUserInDatabase(
        uid: String,
        email: String,
        refreshToken: String,
        completion: onCompletion<UserProfile>,
        idToken: String
    ) {
        firebase.currentUser = FirebaseUser(
            email = email,
            idToken = refreshToken,
            localId = uid
        )
        
        // 1. Create FirebaseUser with ID Token (Short-lived) for immediate use
        val firebaseUser = FirebaseUser(
            email = email,
            idToken = idToken,
            localId = uid
        )

        firebase.currentUser = firebaseUser
        
        // 2. Initialize Service
        val userService = UserService(firebaseUser)
        
        viewModelScope.launch(coroutineExceptionHandler) {
            updateUserInDatabaseAsync(userService, uid, completion)
        }
    }

    /**
     * Marks the email as verified directly, without asking Firebase, unlike the sign-up and login
     * variants further down.
     */
    fun onAuthenticated(userProfile: UserProfile) {
        _uiState.update {
            it.copy(loading = false, userProfile = userProfile, emailVerified = true)
        }
    }

    // Session Management
    internal fun storeUserDetails(response: AuthResponse) {
        // Does nothing when there is no local database. Otherwise storing happens in the
        // background and does not block the caller.
        databaseQuery?.let { queries ->
            viewModelScope.launch(coroutineExceptionHandler) {
                storeUserDetailsAsync(queries, response)
            }
        }
    }

    /**
     * Same null-database rule as storeUserDetails, but it takes the token, email and uid directly
     * instead of an AuthResponse.
     */
    internal fun storeUserDetailsFromPopup(idToken: String, email: String, uid: String) {
        databaseQuery?.let { queries ->
            viewModelScope.launch(coroutineExceptionHandler) {
                storeUserDetailsFromPopupAsync(queries, uid, idToken, email)
            }
        }
    }

    /**
     * Copying databaseQuery into a local val lets the null check hold inside the launched
     * coroutine.
     */
    private fun checkSession(onCompletion: onCompletion<Pair<FirebaseUser, UserProfile>>) {
        val queries = databaseQuery
        if (queries == null) {
            // No local database - check for a persisted web session
            checkWebSession(onCompletion)
            return
        }

        viewModelScope.launch(coroutineExceptionHandler) {
            checkSessionAsync(queries, onCompletion)
        }
    }

    /**
     * Checks for a persisted web session and restores it if one is found.
     */
    private fun checkWebSession(onCompletion: onCompletion<Pair<FirebaseUser, UserProfile>>) {
        viewModelScope.launch(coroutineExceptionHandler) {
            val checker = WebSessionChecker()

            // Found restores the user. NotFound and Error both end in onError, which init handles
            // by clearing loading and userProfile.
            when (val result = checker.checkWebSession()) {
                is WebSessionResult.Found -> {
                     Logger.d("CheckWebSession") { "Found persisted session for user: ${result.uid}" }

                     val firebaseUser = FirebaseUser(
                         email = result.email,
                         idToken = result.idToken,
                         localId = result.uid
                     )
                     // The current user must be set before UserService reads the profile.
                     firebase.currentUser = firebaseUser
                     
                     // Update photo URL in UI state immediately
                     _uiState.update { it.copy(userPhotoUrl = result.photoUrl) }

                     // The profile read reports back through CheckWebSessionCompletion, which is
                     // given the original callback, the restored user and the session result.
                     val userService = UserService(firebaseUser)

                     // Read user profile from database
                     userService.readFromDatabase(
                         result.uid,
                         CheckWebSessionCompletion(onCompletion, firebaseUser, result)
                     )
                }

                is WebSessionResult.NotFound -> {
                     Logger.d("CheckWebSession") { "No persisted session found" }
                     onCompletion.onError(Exception("No persisted session"))
                }

                is WebSessionResult.Error -> {
                     Logger.e("CheckWebSession", result.exception) { "Error checking web session" }
                     onCompletion.onError(result.exception)
                }
            }
        }
    }

    // Logout
    fun logout(notificationManager: NotificationManager? = null) {
        // The whole logout sequence runs as one coroutine. The notification manager is optional
        // and is passed through unchanged.
        viewModelScope.launch(coroutineExceptionHandler) {
            logoutSequence(notificationManager)
        }
    }

    // --- Email Verification ---

    /**
     * Marks user as verified.
     */
    fun onEmailVerified() {
        _uiState.update { it.copy(emailVerified = true) }
    }

    /**
     * Called after a fresh signup. Updates UI state with verification info and sends verification email.
     */
    fun onSignUpAuthenticated(userProfile: UserProfile) {
        // A fresh sign-up always starts unverified, and any earlier initial-email error is cleared
        // before a new send is attempted.
        _uiState.update {
            it.copy(
                loading = false,
                userProfile = userProfile,
                emailVerified = false,
                initialVerificationEmailError = null
            )
        }

        // Send verification email after signup
        viewModelScope.launch(coroutineExceptionHandler) {
            // The verification email is sent after the state update above.
            // SignUpAuthenticatedCallback receives this ViewModel so the send result can update
            // state.
            sendVerificationEmail(SignUpAuthenticatedCallback(this@AuthenticationViewModel))
        }
    }

    /**
     * Lets the UI dismiss the initial verification email error once it has been shown.
     */
    fun clearInitialVerificationEmailError() {
        _uiState.update { it.copy(initialVerificationEmailError = null) }
    }

    /**
     * Called after a fresh login. Updates UI state but does NOT send verification email.
     */
    fun onLoginAuthenticated(userProfile: UserProfile) {
        // emailVerified is left unchanged here. It is updated only once LoginAuthenticatedCallback
        // receives Firebase's account info.
        _uiState.update {
            it.copy(
                loading = false,
                userProfile = userProfile
            )
        }

        // Check verification status from Firebase but don't send email
        viewModelScope.launch(coroutineExceptionHandler) {
            checkEmailVerification(LoginAuthenticatedCallback(this@AuthenticationViewModel))
        }
    }

    suspend fun sendVerificationEmail(onCompletion: onCompletion<Unit>) {
        // The ID token is read through Firebase.currentUser. With no current user, the callback
        // gets an error and no request is sent.
        val idToken = Firebase.currentUser?.idToken
        if (idToken == null) {
            onCompletion.onError(Exception("No current user"))
            return
        }
        firebaseAuth.sendEmailVerification(idToken, VerificationEmailCompletion(onCompletion))
    }

    suspend fun checkEmailVerification(onCompletion: onCompletion<Boolean>) {
        // Same precondition as sending: without a current ID token, the callback gets an error and
        // Firebase is never queried.
        val idToken = Firebase.currentUser?.idToken
        if (idToken == null) {
            onCompletion.onError(Exception("No current user"))
            return
        }
        firebaseAuth.getAccountInfo(idToken, EmailVerificationCallback(onCompletion))
    }

}
