/*
 * Shows one peer challenge and lets the current user act on it. A single MutableState holder is
 * created here and handed to the loader, accept and decline helpers, so whatever they write into
 * it recomposes the screen through the delegated `state` read. The screen then picks one view in a
 * fixed order: an error with retry, a spinner, the results view once both challenge and results
 * exist, or ChallengeDetailContent. ChallengeDetailContent is stateless and draws a header, a
 * score comparison, a banner for completed challenges and actions that depend on status and role.
 * Small helpers turn status and difficulty strings into labels and colors.
 */
package com.belnenia.braroria.classes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.Play
import com.belnenia.braroria.challenges.ChallengeResultsContent
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.model.AppError
import com.belnenia.braroria.model.PeerChallengeData
import com.belnenia.braroria.network.PeerChallengeApiService
import kotlinx.coroutines.launch
import resources.BraroriaColorScheme
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Entry composable for one challenge. The default apiService is wrapped in remember, so one
 * instance lasts across recompositions; a caller can pass its own instead.
 */
@Composable
fun PeerChallengeDetailScreen(
    challengeId: String,
    onPlayGame: (sessionId: String, gameType: String) -> Unit,
    onNavigateBack: () -> Unit,
    apiService: PeerChallengeApiService = remember { PeerChallengeApiService() }
) {
    val colors = LocalBraroriaColors.current
    // The state starts with isLoading set, so the first frame shows the spinner. Without it, no
    // branch of the `when` below would match before the first load finishes, and the box would
    // render empty.
    val screenState = remember { mutableStateOf(PeerChallengeDetailState(isLoading = true)) }
    // Reads go through the delegate, but the helpers are given `screenState` itself because they
    // need the writable holder.
    val state by screenState
    val coroutineScope = rememberCoroutineScope()
    // Read once for the life of this composition, because remember has no keys; a later sign-in
    // change is not picked up while the screen stays shown. A null uid only equals a participant
    // id that is itself null.
    val currentUserId = remember { Firebase.currentUser?.uid }

    // Load challenge and results
    LaunchedEffect(challengeId) {
        // Keyed on challengeId, so the load runs on entry and runs again, cancelling the earlier
        // run, whenever a different challenge is shown.
        loadPeerChallengeWithResults(apiService, challengeId, screenState)
    }

    // Constrain width on desktop
    Box(
        modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)
    ) {
        // Caps the content at 800.dp on wide screens; the outer box's wrapContentWidth centres
        // that capped box.
        Box(
            modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth()
        ) {
            // Branch order matters. An error wins even if an older challenge is still in state,
            // loading comes next, and results need both challenge and results. For example, a
            // loaded challenge with null results falls through to the detail view.
            when {
                state.error != null -> {
                    // The `!!` holds because the branch condition checked the same field on the
                    // same read of state.
                    ErrorDisplay(
                        error = state.error!!,
                        onRetry = {
                            coroutineScope.launch {
                                // Retry reruns the same loader with the same holder.
                                // rememberCoroutineScope ties the coroutine to this composition,
                                // so it is cancelled when the screen leaves.
                                loadPeerChallengeWithResults(apiService, challengeId, screenState)
                            }
                        },
                        onDismiss = { onNavigateBack() },
                        modifier = Modifier.fillMaxSize()
                    )
                }

                state.isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = colors.progressFill,
                            strokeWidth = 4.dp
                        )
                    }
                }

                // Reached only when the loader has filled both challenge and results; the results
                // view decides whether the user is the challenger by comparing uids.
                state.challenge != null && state.results != null -> {
                    ChallengeResultsContent(
                        results = state.results!!,
                        currentUserId = currentUserId,
                        isChallenger = currentUserId == state.challenge!!.challengerId,
                        onRematch = {
                            val challenge = state.challenge!!
                            val opponentId =
                                if (currentUserId == challenge.challengerId) challenge.challengedId
                                else challenge.challengerId
                            coroutineScope.launch {
                                // The rematch opponent is whichever participant is not the current
                                // user. If the user is the challenger, challengedId is used. In
                                // every other case, including a user who matches neither id,
                                // challengerId is used.
                                createPeerChallengeAndNavigateBack(apiService, challenge, opponentId, onNavigateBack)
                            }
                        },
                        onBackToZyvyam = onNavigateBack
                    )
                }

                // A challenge without results: a pending or active challenge, or one whose results
                // are still loading, which isLoadingResults reports.
                state.challenge != null -> {
                    val challenge = state.challenge!!
                    // onPlayGame passes challengeId as the session id together with the
                    // challenge's game type, read from state when the button is clicked.
                    ChallengeDetailContent(
                        challenge = challenge,
                        currentUserId = currentUserId,
                        isAccepting = state.isAccepting,
                        isDeclining = state.isDeclining,
                        isLoadingResults = state.isLoadingResults,
                        onAccept = {
                            coroutineScope.launch {
                                // The accept helper gets the state holder rather than a snapshot,
                                // so any flags or data it writes show up here on the next
                                // recomposition.
                                acceptPeerChallenge(apiService, challengeId, screenState)
                            }
                        },
                        onDecline = {
                            coroutineScope.launch {
                                // Decline is an extension on the state holder, and it is also
                                // given onNavigateBack so it can leave the screen.
                                screenState.declinePeerChallenge(apiService, challengeId, onNavigateBack)
                            }
                        },
                        onPlayGame = {
                            onPlayGame(challengeId, state.challenge!!.gameType)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Stateless detail view: everything comes from parameters, and every action goes back out through
 * the three callbacks.
 */
@Composable
private fun ChallengeDetailContent(
    challenge: PeerChallengeData,
    currentUserId: String?,
    isAccepting: Boolean,
    isDeclining: Boolean,
    isLoadingResults: Boolean = false,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onPlayGame: () -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    // Both role flags are false for a viewer who is neither participant; such a viewer sees no
    // accept or decline buttons and no challenger waiting text.
    val isChallenger = currentUserId == challenge.challengerId
    val isChallenged = currentUserId == challenge.challengedId
    val (gameIcon, gameName) = gameTypeIconAndLabel(challenge.gameType)
    // Scores are shown from the viewer's side. Anyone who is not the challenger, a non-participant
    // included, sees the challenged side as "You".
    val myScore = if (isChallenger) challenge.challengerScore else challenge.challengedScore
    val opponentScore = if (isChallenger) challenge.challengedScore else challenge.challengerScore
    // Falls back to "Opponent" when the other side's name is null, and that fallback also appears
    // in the waiting messages below.
    val opponentName = if (isChallenger) challenge.challengedName ?: "Opponent"
                       else challenge.challengerName ?: "Opponent"

    // verticalScroll lets long content scroll; the spacedBy arrangement spaces the cards evenly.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
    ) {
        // Game type header card
        Card(
            colors = CardDefaults.cardColors(
                containerColor = colors.cardBackground
            ),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            // Header card with game icon, name, optional difficulty and status, all centred.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(BraroriaSpacing.xl),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Game icon
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .background(
                            color = colors.accent.copy(alpha = 0.15f),
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is decorative (contentDescription is null) because the game name is
                    // drawn just below it.
                    Icon(
                        imageVector = gameIcon,
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = colors.accent
                    )
                }

                Spacer(modifier = Modifier.height(BraroriaSpacing.m))

                Text(
                    text = gameName,
                    color = colors.primaryText,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )

                // Difficulty label
                challenge.difficulty?.let { difficulty ->
                    Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
                    // Shown only when difficulty is non-null. The helper maps EASY, MEDIUM and
                    // HARD in any case to title case and passes other values through unchanged.
                    Text(
                        text = difficultyDisplayLabel(difficulty),
                        color = colors.secondaryText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                Spacer(modifier = Modifier.height(BraroriaSpacing.xs))

                // The label lookup uppercases the status first, so it matches in any case, and an
                // unknown status is shown as the raw string.
                val statusLabel = challengeStatusLabel(challenge.status)
                Text(
                    text = statusLabel,
                    color = challengeStatusColor(challenge.status, colors),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }

        // Score comparison card
        Card(
            colors = CardDefaults.cardColors(
                containerColor = colors.cardBackground
            ),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // SpaceEvenly places the "You" column, the "vs" text and the opponent column at equal
            // gaps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(BraroriaSpacing.l),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // You (left)
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "You",
                        color = colors.primaryText,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                    // A null score shows "?". The viewer's score is highlighted only when the
                    // challenge is COMPLETED and winnerId equals the current uid.
                    Text(
                        text = myScore?.toString() ?: "?",
                        color = if (challenge.status == "COMPLETED" && challenge.winnerId == currentUserId)
                            colors.accent else colors.primaryText,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold
                    )
                }

                // vs divider
                Text(
                    text = "vs",
                    color = colors.tertiaryText,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )

                // Opponent (right)
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = opponentName,
                        color = colors.primaryText,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                    // The opponent is highlighted only when there is a winner and it is not the
                    // viewer, so a draw (null winnerId) leaves both scores uncolored.
                    Text(
                        text = opponentScore?.toString() ?: "?",
                        color = if (challenge.status == "COMPLETED" && challenge.winnerId != null && challenge.winnerId != currentUserId)
                            colors.accent else colors.primaryText,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // Result banner (only for COMPLETED)
        if (challenge.status == "COMPLETED") {
            // Checks run in order: a viewer match first, then a null winner as a draw, and
            // anything else counts as a loss.
            val resultText = when {
                challenge.winnerId == currentUserId -> "You Won!"
                challenge.winnerId == null -> "Draw"
                else -> "You Lost"
            }
            // Uses the same order as resultText, so the colour always agrees with the text: accent
            // for a win, secondary text for a draw, error for a loss.
            val resultColor = when {
                challenge.winnerId == currentUserId -> colors.accent
                challenge.winnerId == null -> colors.secondaryText
                else -> colors.error
            }

            Card(
                colors = CardDefaults.cardColors(
                    containerColor = colors.cardBackground
                ),
                shape = RoundedCornerShape(16.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(BraroriaSpacing.l),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = resultText,
                        color = resultColor,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.Bold
                    )

                    // Score difference
                    if (myScore != null && opponentScore != null) {
                        Spacer(modifier = Modifier.height(BraroriaSpacing.xs))
                        // The difference is taken from the viewer's side. With my score 120 and
                        // theirs 95, diff is 25 and shows "+25 points". Swapped, it shows "-25
                        // points", because the negative number carries its own sign.
                        val diff = myScore - opponentScore
                        val diffText = when {
                            diff > 0 -> "+$diff points"
                            diff < 0 -> "$diff points"
                            else -> "Tied scores"
                        }
                        Text(
                            text = diffText,
                            color = colors.secondaryText,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }

                    // Loading indicator for results
                    if (isLoadingResults) {
                        // This small spinner appears only inside the completed banner, while
                        // results are still loading for a challenge already marked COMPLETED.
                        Spacer(modifier = Modifier.height(BraroriaSpacing.s))
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = colors.progressFill,
                            strokeWidth = 2.dp
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.weight(1f))

        // Action buttons (only for PENDING)
        if (challenge.status == "PENDING" && isChallenged) {
            // Accept and decline are offered only to the challenged user while the challenge is
            // PENDING. Each button is disabled while either request runs, so the two can't be
            // started together.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
            ) {
                // Decline button
                OutlinedButton(
                    onClick = onDecline,
                    modifier = Modifier.weight(1f),
                    enabled = !isDeclining && !isAccepting
                ) {
                    // While declining, a spinner takes the place of the label inside the disabled
                    // button.
                    if (isDeclining) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(text = strings.decline)
                    }
                }

                // Accept button
                Button(
                    onClick = onAccept,
                    modifier = Modifier.weight(1f),
                    enabled = !isAccepting && !isDeclining,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.secondaryButtonBackground,
                        contentColor = colors.secondaryButtonContent
                    )
                ) {
                    // Same swap for accept. The spinner uses primaryText so it stands out on the
                    // secondary button background.
                    if (isAccepting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = colors.primaryText,
                            strokeWidth = 2.dp
                        )
                    } else {
                        Text(text = strings.accept)
                    }
                }
            }
        } else if (challenge.status == "PENDING" && isChallenger) {
            // Waiting message for challenger
            Text(
                text = "Waiting for $opponentName to respond...",
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        } else if (challenge.status == "ACTIVE" && myScore == null) {
            // Play Now button
            Button(
                onClick = onPlayGame,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.secondaryButtonBackground,
                    contentColor = colors.secondaryButtonContent
                )
            ) {
                // Play is offered only on an ACTIVE challenge where the viewer has no score yet.
                // Once a score exists, the next branch shows the waiting text instead.
                Icon(
                    imageVector = PhosphorIcons.Regular.Play,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(BraroriaSpacing.s))
                Text(text = strings.playNow, fontWeight = FontWeight.Bold)
            }
        } else if (challenge.status == "ACTIVE" && myScore != null) {
            // The viewer has already submitted a score on an ACTIVE challenge, so only the other
            // side's result is outstanding.
            Text(
                text = "Waiting for $opponentName to finish...",
                color = colors.secondaryText,
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }

        // Bottom padding
        Spacer(modifier = Modifier.height(BraroriaSpacing.m))
    }
}

// ==================== HELPER FUNCTIONS ====================
private fun challengeStatusLabel(status: String): String = when (status.uppercase()) {
    "PENDING" -> "Pending"
    "ACTIVE" -> "Active"
    "COMPLETED" -> "Completed"
    "DECLINED" -> "Declined"
    "EXPIRED" -> "Expired"
    else -> status
}

/**
 * Uppercases before matching, so status case does not matter. ACTIVE and COMPLETED share the
 * accent colour, and unknown statuses fall back to secondary text.
 */
@Composable
private fun challengeStatusColor(status: String, colors: BraroriaColorScheme): Color = when (status.uppercase()) {
    "PENDING" -> colors.secondaryText
    "ACTIVE" -> colors.accent
    "COMPLETED" -> colors.accent
    "DECLINED" -> colors.error
    "EXPIRED" -> colors.tertiaryText
    else -> colors.secondaryText
}

/**
 * Returns a user-friendly difficulty label.
 */
private fun difficultyDisplayLabel(difficulty: String?): String = when (difficulty?.uppercase()) {
    "EASY" -> "Easy"
    "MEDIUM" -> "Medium"
    "HARD" -> "Hard"
    else -> difficulty ?: "Medium"
}
