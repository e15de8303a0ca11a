package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

/**
 * Serializable navigation route carrying an item id.
 */
@Serializable
data class ItemDetailRoute(val itemId: String)
