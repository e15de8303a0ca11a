/*
 * Loads a class with its members, assignments and, when enabled, its leaderboard, then publishes
 * them as one ClassDetailState. The loading flag is set first and is cleared on success or on any
 * caught error. Errors are stored in the state instead of being thrown.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.MutableState
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.network.ClassApiService

internal suspend fun loadClassDetail(
    classApiService: ClassApiService,
    classId: String,
    state: MutableState<ClassDetailState>
) {
    state.value = state.value.copy(isLoading = true, error = null)

    try {
        // The three requests run one after another, and any failure skips the rest and goes to the
        // catches below.
        val classData = classApiService.getClassDetail(classId)
        val members = classApiService.getClassMembers(classId)
        val assignments = classApiService.getClassAssignments(classId)

        // Load leaderboard only if enabled
        val leaderboard = if (classData.leaderboardEnabled) {
            try {
                classApiService.getClassLeaderboard(classId)
            } catch (e: Exception) {
                // Leaderboard is optional, don't fail on error
                null
            }
        } else {
            null
        }

        // A fresh state replaces the old one, so any previous error is gone and fields not passed
        // here, such as selectedMember, take their constructor defaults.
        state.value = ClassDetailState(
            classData = classData,
            members = members,
            assignments = assignments,
            leaderboard = leaderboard,
            isLoading = false
        )
    } catch (e: AppError) {
        state.value = state.value.copy(
            isLoading = false,
            error = e
        )
    } catch (e: Exception) {
        state.value = state.value.copy(
            isLoading = false,
            error = AppError.UnexpectedError(e.message ?: "Failed to load class details")
        )
    }
}
