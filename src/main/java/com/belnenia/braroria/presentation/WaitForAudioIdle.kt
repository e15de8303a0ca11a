/*
 * Audio counts as idle only when no URL is playing and nothing is loading.
 */
package com.belnenia.braroria.presentation

internal fun LearningSessionState.isAudioIdle(): Boolean = currentlyPlayingAudioUrl == null && !isAudioLoading
