package firebase

import kotlinx.serialization.Serializable

/** Answer of the Firebase secure-token endpoint (snake_case keys, as sent). */
@Serializable
data class TokenResponse(
    val id_token: String,
    val user_id: String
)

/** Answer of accounts:sendOobCode; the client reads none of its content. */
@Serializable
class SendOobCodeResponse
