/*
 * Holds milestone numbers decoded with kotlinx.serialization; a missing list field decodes as
 * empty.
 */
package network

import kotlinx.serialization.Serializable

@Serializable
data class UncelebratedMilestonesResponse(
    val milestones: List<Int> = emptyList()
)
