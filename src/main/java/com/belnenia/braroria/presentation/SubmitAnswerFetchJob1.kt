/*
 * Extension on LearningSessionViewModel that only calls fetchNextQuestionInternal, adding no logic
 * of its own.
 */
package com.belnenia.braroria.presentation

internal fun LearningSessionViewModel.submitAnswerFetchJob1() {
    fetchNextQuestionInternal()
}
