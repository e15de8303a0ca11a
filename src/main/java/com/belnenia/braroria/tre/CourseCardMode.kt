package com.belnenia.braroria.tre

/**
 * What an active course card on the home screen offers: resume the open session, continue the
 * started course, or begin it.
 */
internal enum class CourseCardMode {
    RESUME,
    CONTINUE,
    BEGIN,
}
