/*
 * Navigation route whose only argument is a class id.
 */
package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

/**
 * Serializable so navigation can encode classId into the route.
 */
@Serializable
data class ClassDetailRoute(val classId: String)
