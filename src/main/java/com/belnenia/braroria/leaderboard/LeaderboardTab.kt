/*
 * Pairs a leaderboard tab's label with an optional classId, null by default.
 */
package com.belnenia.braroria.leaderboard

data class LeaderboardTab(
  val label: String,
  val classId: String? = null,
)
