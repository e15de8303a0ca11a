/*
 * Holds exactly two choices: English and Kernewek.
 */
package com.belnenia.patron

/** Interface language of the app. */
enum class Yeth {
    English,
    Kernewek
}
