/*
 * Lists the four class detail tabs; their ordinals follow this declaration order.
 */
package com.belnenia.braroria.classes

enum class ClassDetailTab { ASSIGNMENTS, MEMBERS, LEADERBOARD, CHALLENGES }
