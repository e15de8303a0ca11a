/*
 * Describes each trackable user action as a subclass with a fixed event name and a parameter map
 * built from its constructor values, so a logger can send any event by reading only name and
 * params.
 */
package com.belnenia.braroria.analytics

sealed class AnalyticsEvent {
    abstract val name: String
    /**
     * Keys are snake_case strings, and values keep their types, so Int fields such as score and
     * days stay Int.
     */
    abstract val params: Map<String, Any>

    data class SignUp(val method: String) : AnalyticsEvent() {
        override val name = "sign_up"
        // name and params are declared in the body, so the generated equals and hashCode compare
        // only the constructor values.
        override val params = mapOf("method" to method)
    }

    data class Login(val method: String) : AnalyticsEvent() {
        override val name = "login"
        override val params = mapOf("method" to method)
    }

    data class LessonStarted(val courseId: String, val lessonId: String) : AnalyticsEvent() {
        override val name = "lesson_started"
        override val params = mapOf("course_id" to courseId, "lesson_id" to lessonId)
    }

    data class LessonCompleted(val courseId: String, val lessonId: String, val score: Int) : AnalyticsEvent() {
        override val name = "lesson_completed"
        /**
         * Example: LessonCompleted("c1", "l2", 85) yields course_id=c1, lesson_id=l2, score=85.
         */
        override val params = mapOf("course_id" to courseId, "lesson_id" to lessonId, "score" to score)
    }

    data class MiniGamePlayed(val gameType: String) : AnalyticsEvent() {
        override val name = "mini_game_played"
        override val params = mapOf("game_type" to gameType)
    }

    data class StreakMilestone(val days: Int) : AnalyticsEvent() {
        override val name = "streak_milestone"
        override val params = mapOf("days" to days)
    }

    data class DictionarySearch(val direction: String) : AnalyticsEvent() {
        override val name = "dictionary_search"
        override val params = mapOf("direction" to direction)
    }

    data class AudioPlay(val context: String) : AnalyticsEvent() {
        override val name = "audio_play"
        override val params = mapOf("context" to context)
    }
}
