/*
 * Enumerates four filter options as constants that carry no data or behaviour.
 */
package com.belnenia.braroria.browse.components

enum class CourseFilter {
    ALL,
    BY_CREATOR,
    NEWEST,
    IN_PROGRESS
}
