/*
 * Fixed milestone identifiers with their string ids; fromId scans entries for an exact,
 * case-sensitive match and returns null otherwise.
 */
package com.belnenia.braroria.model

enum class MilestoneId(val id: String) {
    CREATE_ACCOUNT("create_account"),
    FIRST_LESSON("first_lesson"),
    FIRST_MINIGAME("first_minigame"),
    SET_DAILY_GOAL("set_daily_goal"),
    FIRST_STREAK("first_streak"),
    PROFILE_PHOTO("profile_photo");

    companion object {
        fun fromId(id: String): MilestoneId? = entries.find { it.id == id }
    }
}
