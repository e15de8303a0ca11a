/*
 * Immutable state for an assignment detail screen, holding loaded progress, a loading flag and an
 * optional error, all empty by default.
 */
package com.belnenia.braroria.classes

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.MyAssignmentProgressData

data class AssignmentDetailState(
    val progress: MyAssignmentProgressData? = null,
    val isLoading: Boolean = false,
    val error: AppError? = null
)
