/*
 * Request body carrying the id of the checklist item to mark complete.
 */
package com.belnenia.braroria.network

import kotlinx.serialization.Serializable

@Serializable
data class CompleteChecklistItemRequest(
    val itemId: String
)
