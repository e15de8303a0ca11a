package com.belnenia.braroria.grammar

import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.GrammarExerciseData
import com.belnenia.braroria.model.GrammarExerciseResult

/**
 * UI state cho luồng làm bài tập: câu hỏi, câu trả lời người dùng,
 * kết quả chấm điểm, và trạng thái gửi kết quả.
 */
data class GrammarExerciseState(
    val currentExercise: GrammarExerciseData? = null,
    val userAnswer: String = "",
    val result: GrammarExerciseResult? = null,
    val isSubmitting: Boolean = false,
    val error: AppError? = null
)
