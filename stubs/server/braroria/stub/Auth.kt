// Part of the stand-in for the app's sign-in service (Firebase REST: /v1/accounts:* and /v1/token); accounts in memory.
package braroria.stub

import io.ktor.http.HttpStatusCode
import io.ktor.http.parseQueryString
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receiveText
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import java.security.SecureRandom
import java.util.Base64

private val random = SecureRandom()
private val b64 = Base64.getUrlEncoder().withoutPadding()

private fun randomToken(bytes: Int = 24): String = ByteArray(bytes).also(random::nextBytes).let(b64::encodeToString)

/** A fresh ID token for [account], shaped as header.payload.signature (the signature part is random). */
internal fun issueIdToken(account: Account): String {
    // Firebase signs ID tokens with RS256; these say alg none and end in random bytes, so they
    // count only through Store.idTokens.
    val header = b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
    val iat = now() / 1000
    val payload = o("user_id" to account.uid, "sub" to account.uid, "email" to account.email,
        "email_verified" to account.emailVerified, "iat" to iat, "exp" to iat + 3600)
    val token = "$header.${b64.encodeToString(payload.toString().toByteArray())}.${randomToken()}"
    // No expiry is checked later, so a token keeps working past the exp in its payload, while
    // Firebase rejects ID tokens after an hour.
    Store.idTokens[token] = account.uid
    return token
}

private suspend fun ApplicationCall.firebaseError(message: String) =
    respond(HttpStatusCode.BadRequest, o("error" to o("code" to 400, "message" to message,
        "errors" to listOf(o("message" to message, "domain" to "global", "reason" to "invalid")))))

private fun authResponse(a: Account, kind: String) = o("kind" to "identitytoolkit#$kind", "localId" to a.uid,
    "email" to a.email, "idToken" to issueIdToken(a), "refreshToken" to a.refreshToken, "expiresIn" to "3600",
    "registered" to true)

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

internal fun Route.authRoutes() {
    post("/v1/{op}") {
        val op = call.parameters["op"].orEmpty()
        if (op == "token") {
            val form = parseQueryString(call.receiveText())
            val uid = form["refresh_token"]?.let { Store.refreshTokens[it] }
            val account = uid?.let { Store.accounts[it] }
            if (form["grant_type"] != "refresh_token" || account == null) return@post call.firebaseError("INVALID_REFRESH_TOKEN")
            val id = issueIdToken(account)
            return@post call.respond(o("access_token" to id, "expires_in" to "3600", "token_type" to "Bearer",
                "refresh_token" to account.refreshToken, "id_token" to id, "user_id" to account.uid, "project_id" to "stand-in"))
        }
        val body = parseBody(call.receiveText())
        val email = body.s("email")?.trim()
        val password = body.s("password")
        when (op) {
            "accounts:signUp" -> {
                if (email == null || !EMAIL.matches(email)) return@post call.firebaseError("INVALID_EMAIL")
                if (password.isNullOrEmpty()) return@post call.firebaseError("MISSING_PASSWORD")
                if (password.length < 6) return@post call.firebaseError("WEAK_PASSWORD : Password should be at least 6 characters")
                val account = synchronized(Store.accounts) {
                    if (Store.accountByEmail(email) != null) null
                    else Account(randomToken(21).replace("-", "a").replace("_", "b"), email, password, randomToken(40))
                            .also { Store.accounts[it.uid] = it; Store.refreshTokens[it.refreshToken] = it.uid }
                } ?: return@post call.firebaseError("EMAIL_EXISTS")
                call.respond(authResponse(account, "SignupNewUserResponse"))
            }
            "accounts:signInWithPassword" -> {
                if (password.isNullOrEmpty()) return@post call.firebaseError("MISSING_PASSWORD")
                val account = Store.accountByEmail(email)
                if (account == null || account.password != password) return@post call.firebaseError("INVALID_LOGIN_CREDENTIALS")
                call.respond(authResponse(account, "VerifyPasswordResponse"))
            }
            "accounts:sendOobCode" -> {
                // Every request type needs an idToken here, while Firebase's PASSWORD_RESET takes
                // just an email.
                val account = body.s("idToken")?.let { Store.idTokens[it] }?.let { Store.accounts[it] }
                    ?: return@post call.firebaseError("INVALID_ID_TOKEN")
                // No mail goes out: the address counts as verified at once.
                if (body.s("requestType") == "VERIFY_EMAIL") account.emailVerified = true
                call.respond(o("kind" to "identitytoolkit#GetOobConfirmationCodeResponse", "email" to account.email))
            }
            "accounts:lookup" -> {
                val account = body.s("idToken")?.let { Store.idTokens[it] }?.let { Store.accounts[it] }
                    ?: return@post call.firebaseError("INVALID_ID_TOKEN")
                call.respond(o("kind" to "identitytoolkit#GetAccountInfoResponse", "users" to listOf(
                    o("localId" to account.uid, "email" to account.email, "emailVerified" to account.emailVerified,
                        "displayName" to Store.displayName(account.uid)))))
            }
            "accounts:update" -> {
                // Only the password is applied; an email or displayName in the body is ignored,
                // though Firebase updates those too.
                val account = body.s("idToken")?.let { Store.idTokens[it] }?.let { Store.accounts[it] }
                    ?: return@post call.firebaseError("INVALID_ID_TOKEN")
                if (password != null) {
                    if (password.length < 6) return@post call.firebaseError("WEAK_PASSWORD : Password should be at least 6 characters")
                    account.password = password
                }
                call.respond(authResponse(account, "SetAccountInfoResponse"))
            }
            else -> call.firebaseError("OPERATION_NOT_ALLOWED")
        }
    }
}
