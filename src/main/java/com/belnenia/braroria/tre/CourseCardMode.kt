package com.belnenia.braroria.tre

/**
 * Private at top level, so only code in this file can use these modes.
 */
private enum class CourseCardMode {
    RESUME,
    CONTINUE,
    BEGIN,
}
