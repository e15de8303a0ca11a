/*
 * Serializable user record; the defaults let decoding succeed when fields are absent.
 */
package firebase

import kotlinx.serialization.Serializable

@Serializable
data class AccountInfoUser(
    val localId: String = "",
    val email: String? = null,
    val emailVerified: Boolean = false
)
