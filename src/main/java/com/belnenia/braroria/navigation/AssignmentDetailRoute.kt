package com.belnenia.braroria.navigation

import kotlinx.serialization.Serializable

// Type-safe navigation routes (serializable)

@Serializable
data class AssignmentDetailRoute(val assignmentId: String)
