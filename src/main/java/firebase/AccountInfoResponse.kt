/*
 * Decoded account-info reply; a missing users field decodes as an empty list.
 */
package firebase

import kotlinx.serialization.Serializable

@Serializable
data class AccountInfoResponse(
    val users: List<AccountInfoUser> = emptyList()
)
