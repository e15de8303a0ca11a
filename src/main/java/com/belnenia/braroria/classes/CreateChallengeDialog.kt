/*
 * Builds a Compose dialog that collects three choices (a classmate as opponent, a game type and a
 * difficulty) and passes them to onConfirm as strings: the member's userId, the game type key and
 * the difficulty enum name. Each choice lives in remembered local state. The confirm button stays
 * disabled until both opponent and game type are set, while difficulty starts at MEDIUM and never
 * blocks confirming. gameTypeIconAndLabel supplies the icon and label for both the closed game
 * button and every dropdown row, and difficultyDisplayLabel does the same for difficulty. Each
 * dropdown has its own open flag, set by its button and cleared on a pick or a dismiss.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Cards
import com.adamglin.phosphoricons.regular.CaretDown
import com.adamglin.phosphoricons.regular.GameController
import com.adamglin.phosphoricons.regular.GridFour
import com.adamglin.phosphoricons.regular.MagnifyingGlass
import com.adamglin.phosphoricons.regular.Person
import com.adamglin.phosphoricons.regular.Question
import com.adamglin.phosphoricons.regular.Shuffle
import com.adamglin.phosphoricons.regular.SpeakerHigh
import com.adamglin.phosphoricons.regular.Stack
import com.adamglin.phosphoricons.regular.Swap
import com.adamglin.phosphoricons.regular.TextAa
import com.adamglin.phosphoricons.regular.TextIndent
import com.adamglin.phosphoricons.regular.Translate

import com.belnenia.braroria.model.ClassMemberData

import model.game.MiniGameDifficulty

import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Shared Create Challenge dialog — shows opponent picker, game type picker,
 * and difficulty selector.
 */
@Composable
fun CreateChallengeDialog(
    members: List<ClassMemberData>,
    // Game types to show in the picker. When empty, every known game type
    // is offered.
    allowedGameTypes: List<String>,
    onConfirm: (
        opponentId: String,
        gameType: String,
        difficulty: String,
    ) -> Unit,
    onDismiss: () -> Unit,
) {
    // Colors come from the composition local and are passed on to ClassmateItem, so every row uses
    // the same palette as the dialog.
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current

    // remember keeps these values across recompositions but not after the dialog leaves
    // composition, so reopening it starts over. Null here is what keeps the confirm button
    // disabled.
    var opponent by remember { mutableStateOf<ClassMemberData?>(null) }
    var gameType by remember { mutableStateOf<String?>(null) }
    // Difficulty has a default, unlike the other two choices, so the user can confirm without ever
    // opening its menu.
    var difficulty by remember { mutableStateOf(MiniGameDifficulty.MEDIUM) }
    var gameDropdownExpanded by remember { mutableStateOf(false) }
    var difficultyDropdownExpanded by remember { mutableStateOf(false) }

    // ifEmpty returns allowedGameTypes unchanged when it has entries; otherwise it falls back to
    // all twelve keys below. For example, passing listOf("HANGMAN") gives a one-row menu. Every
    // fallback key has a matching branch in gameTypeIconAndLabel.
    val games = allowedGameTypes.ifEmpty {
        listOf(
            "WORD_SCRAMBLE",
            "FLASHCARD_SPRINT",
            "VERB_CONJUGATION",
            "SPELLING_BEE",
            "HANGMAN",
            "CROSSWORD",
            "WORD_SEARCH",
            "MATCHING_PAIRS",
            "LISTENING_CHALLENGE",
            "GUESS_THE_WORD",
            "FILL_IN_BLANK",
            "SENTENCE_BUILDER"
        )
    }

    // The confirm onClick checks opponent and gameType again with early returns, even though
    // enabled already requires both. The lambda reads the current state, so it never calls
    // onConfirm with a missing value.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val o = opponent ?: return@Button
                    val g = gameType ?: return@Button
                    onConfirm(o.userId, g, difficulty.name)
                },
                enabled = opponent != null && gameType != null,
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.secondaryButtonBackground,
                    contentColor = colors.secondaryButtonContent,
                ),
            ) {
                Text(strings.challenge)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel calls the same onDismiss as a back press or a tap outside the dialog, so
                // the caller handles every way of closing without confirming in one place.
                Text(strings.cancel, color = colors.secondaryText)
            }
        },
        title = {
            Text(
                "Create Challenge",
                color = colors.primaryText,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                horizontalAlignment = Alignment.Start,
            ) {
                // Opponent picker
                Text(
                    "Choose opponent",
                    color = colors.secondaryText,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleSmall,
                )
                // With no members, only this message shows. No opponent can be picked, so the
                // confirm button stays disabled for as long as the dialog is open.
                if (members.isEmpty()) {
                    Text(
                        "No classmates available",
                        color = colors.tertiaryText,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    // The max height of 200dp makes a long class list scroll inside the dialog
                    // instead of pushing the game and difficulty pickers out of view.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 200.dp),
                        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.xs),
                    ) {
                        // Items are keyed by member.id, and LazyColumn rejects duplicate keys, so
                        // ids must be unique within members. Note that the key uses id but
                        // onConfirm receives userId. Tapping a row replaces the whole opponent
                        // value.
                        items(members, key = { it.id }) { member ->
                            ClassmateItem(
                                member = member,
                                colors = colors,
                                selected = opponent,
                                onClick = { opponent = member },
                            )
                        }
                    }
                }

                // This spacer adds to the Column's spacedBy gap, so the opponent section sits
                // further from the game picker than the other sections sit from each other.
                Spacer(Modifier.height(BraroriaSpacing.s))

                // Game type picker
                Text(
                    "Choose game",
                    color = colors.secondaryText,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleSmall,
                )
                // The Box gives the DropdownMenu an anchor, so the menu opens at the button's
                // position rather than elsewhere in the dialog.
                Box(contentAlignment = Alignment.TopStart) {
                    OutlinedButton(
                        onClick = { gameDropdownExpanded = true },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        // The icon appears only after a game is picked. Before that, the button
                        // shows just the placeholder text and the caret.
                        gameType?.let { gt ->
                            val (icon, _) = gameTypeIconAndLabel(gt)
                            Icon(icon, null, Modifier.size(20.dp))
                            Spacer(Modifier.width(BraroriaSpacing.s))
                        }
                        // weight(1f) in the button's row lets the label take the free width, which
                        // pushes the caret to the right edge.
                        Text(
                            gameType?.let { gameTypeIconAndLabel(it).second } ?: "Choose a game...",
                            modifier = Modifier.weight(1f),
                        )
                        Icon(PhosphorIcons.Regular.CaretDown, null, Modifier.size(16.dp))
                    }
                    // Rows appear in the order of games. Picking a row or dismissing the menu both
                    // clear the open flag, so the menu closes either way.
                    DropdownMenu(
                        expanded = gameDropdownExpanded,
                        onDismissRequest = { gameDropdownExpanded = false },
                    ) {
                        // Each row runs gameTypeIconAndLabel on its key. A key from
                        // allowedGameTypes that is not in the mapping still shows, with the game
                        // controller icon and its raw text.
                        games.forEach { gt ->
                            val (icon, label) = gameTypeIconAndLabel(gt)
                            DropdownMenuItem(
                                text = {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Icon(icon, null, Modifier.size(20.dp))
                                        Spacer(Modifier.width(BraroriaSpacing.s))
                                        Text(label)
                                    }
                                },
                                onClick = {
                                    gameType = gt
                                    gameDropdownExpanded = false
                                },
                            )
                        }
                    }
                }

                // Difficulty picker
                Text(
                    "Difficulty",
                    color = colors.secondaryText,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Uses the same anchored button-and-menu pattern as the game picker, but with a
                // separate open flag, so the two menus open and close independently.
                Box(contentAlignment = Alignment.TopStart) {
                    OutlinedButton(
                        onClick = { difficultyDropdownExpanded = true },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                    ) {
                        Text(
                            difficultyDisplayLabel(difficulty),
                            modifier = Modifier.weight(1f),
                        )
                        Icon(PhosphorIcons.Regular.CaretDown, null, Modifier.size(16.dp))
                    }
                    DropdownMenu(
                        expanded = difficultyDropdownExpanded,
                        onDismissRequest = { difficultyDropdownExpanded = false },
                    ) {
                        // entries lists the difficulties in declaration order. The chosen enum
                        // value is stored here, and its name is only produced when confirming.
                        MiniGameDifficulty.entries.forEach { d ->
                            DropdownMenuItem(
                                text = { Text(difficultyDisplayLabel(d)) },
                                onClick = {
                                    difficulty = d
                                    difficultyDropdownExpanded = false
                                },
                            )
                        }
                    }
                }
            }
        },
        containerColor = colors.cardBackground,
    )
}

/**
 * Matching uses the uppercased key, so "hangman" and "HANGMAN" both give the Person icon and
 * "Hangman". Unknown keys fall through to the game controller icon with the key as passed in, case
 * unchanged. For example, "quiz" gives GameController to "quiz".
 */
fun gameTypeIconAndLabel(gameType: String): Pair<ImageVector, String> {
    return when (gameType.uppercase()) {
        "WORD_SCRAMBLE" -> PhosphorIcons.Regular.Shuffle to "Word Scramble"
        "FLASHCARD_SPRINT" -> PhosphorIcons.Regular.Cards to "Flashcard Sprint"
        "VERB_CONJUGATION" -> PhosphorIcons.Regular.Translate to "Verb Conjugation"
        "SPELLING_BEE" -> PhosphorIcons.Regular.TextAa to "Spelling Bee"
        "HANGMAN" -> PhosphorIcons.Regular.Person to "Hangman"
        "CROSSWORD" -> PhosphorIcons.Regular.GridFour to "Crossword"
        "WORD_SEARCH" -> PhosphorIcons.Regular.MagnifyingGlass to "Word Search"
        "MATCHING_PAIRS" -> PhosphorIcons.Regular.Swap to "Matching Pairs"
        "LISTENING_CHALLENGE" -> PhosphorIcons.Regular.SpeakerHigh to "Listening Challenge"
        "GUESS_THE_WORD" -> PhosphorIcons.Regular.Question to "Guess the Word"
        "FILL_IN_BLANK" -> PhosphorIcons.Regular.TextIndent to "Fill in the Blank"
        "SENTENCE_BUILDER" -> PhosphorIcons.Regular.Stack to "Sentence Builder"
        else -> PhosphorIcons.Regular.GameController to gameType
    }
}

/**
 * The when has no else branch, so if MiniGameDifficulty gains an entry, this stops compiling until
 * that entry gets a label.
 */
private fun difficultyDisplayLabel(difficulty: MiniGameDifficulty): String =
    when (difficulty) {
        MiniGameDifficulty.EASY -> "Easy"
        MiniGameDifficulty.MEDIUM -> "Medium"
        MiniGameDifficulty.HARD -> "Hard"
    }
