/*
 * Shows one global head-to-head challenge and drives every step of it from a single state holder.
 * GlobalChallengeDetailScreen keeps a MutableState of GlobalChallengeDetailState and hands it to
 * the load, accept, decline and refresh helpers, which write new states back into it; the screen
 * recomposes from what they leave there. A when block picks one view in priority order: error,
 * loading, results, then the pending or active view in GlobalChallengeDetailContent. That content
 * holds no state of its own: it works out my side from currentUserId and reports taps through
 * callbacks, which the screen turns into coroutine launches or navigation.
 */
package com.belnenia.braroria.challenges

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.belnenia.braroria.classes.gameTypeIconAndLabel
import com.belnenia.braroria.components.ErrorDisplay
import com.belnenia.braroria.firebase.Firebase
import com.belnenia.braroria.model.GlobalChallengeData
import com.belnenia.braroria.navigation.GlobalChallengeDetailRoute
import com.belnenia.braroria.navigation.GlobalChallengeGameRoute
import com.belnenia.braroria.network.GlobalChallengeApiService
import kotlinx.coroutines.launch
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * A head-to-head challenge: accept or decline it, play my turn, wait for the opponent, then see
 * the results and ask for a rematch. The challenge id comes from the [GlobalChallengeDetailRoute]
 * entry on top of the back stack.
 */
@Composable
fun GlobalChallengeDetailScreen(
    navController: NavHostController,
    apiService: GlobalChallengeApiService = remember { GlobalChallengeApiService() }
) {
    // The id is read once, from the entry on top of the back stack when the screen first composes,
    // and kept across recompositions. If that entry has no such route or no id, the screen
    // composes nothing.
    val challengeId = remember { navController.currentBackStackEntry?.toRoute<GlobalChallengeDetailRoute>()?.challengeId } ?: return
    val colors = LocalBraroriaColors.current
    // The MutableState itself is kept, not just its value, because the helpers receive it and
    // replace its value. The delegated state below only reads it.
    val screenState = remember { mutableStateOf(GlobalChallengeDetailState(isLoading = true)) }
    val state by screenState
    val coroutineScope = rememberCoroutineScope()
    // The signed-in uid is read once. When nobody is signed in it is null, which never equals
    // challengerId, so the user is treated as the challenged side everywhere below.
    val currentUserId = remember { Firebase.currentUser?.uid }
    val onNavigateBack: () -> Unit = { navController.popBackStack() }

    // Reloads each time the screen comes back, e.g. after my turn was played.
    LaunchedEffect(challengeId) {
        // This is the same loader the error view's retry calls, and both write into the same
        // screenState.
        loadGlobalChallengeDetail(apiService, challengeId, screenState)
    }

    // The outer box centers the inner one, which fills the width only up to 800 dp, so wide
    // screens get a centered column.
    Box(modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)) {
        Box(modifier = Modifier.widthIn(max = 800.dp).fillMaxWidth()) {
            val challenge = state.challenge
            val results = state.results
            when {
                // An error takes priority over everything, even when a challenge was already
                // loaded. Retry reruns the full load, and dismiss pops this screen.
                state.error != null -> ErrorDisplay(
                    error = state.error!!,
                    onRetry = { coroutineScope.launch { loadGlobalChallengeDetail(apiService, challengeId, screenState) } },
                    onDismiss = onNavigateBack,
                    modifier = Modifier.fillMaxSize()
                )

                // The spinner shows only while loading and while no error is set.
                state.isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(modifier = Modifier.size(48.dp), color = colors.progressFill, strokeWidth = 4.dp)
                }

                // Once results exist they replace the detail view. The challenge is still needed
                // here to tell which player is me.
                challenge != null && results != null -> ChallengeResultsContent(
                    results = results,
                    currentUserId = currentUserId,
                    isChallenger = currentUserId == challenge.challengerId,
                    onRematch = {
                        val opponentId = if (currentUserId == challenge.challengerId) challenge.challengedId else challenge.challengerId
                        coroutineScope.launch { createChallengeAndNavigateBack(apiService, opponentId, challenge, onNavigateBack) }
                    },
                    onBackToZyvyam = onNavigateBack
                )

                // A challenge without results gets the accept, play or waiting view. If there is
                // no error, no loading and no challenge, nothing is drawn.
                challenge != null -> GlobalChallengeDetailContent(
                    challenge = challenge,
                    currentUserId = currentUserId,
                    isAccepting = state.isAccepting,
                    isDeclining = state.isDeclining,
                    onAccept = { coroutineScope.launch { acceptGlobalChallenge(apiService, challengeId, screenState) } },
                    onDecline = { coroutineScope.launch { declineGlobalChallenge(apiService, challengeId, onNavigateBack, screenState) } },
                    onRefresh = { coroutineScope.launch { refreshGlobalChallenge(apiService, challengeId, screenState) } },
                    onPlayGame = { navController.navigate(GlobalChallengeGameRoute(challengeId, challenge.gameType)) }
                )
            }
        }
    }
}

/**
 * This body holds no state: every flag arrives as a parameter and every action leaves as a
 * callback.
 */
@Composable
private fun GlobalChallengeDetailContent(
    challenge: GlobalChallengeData,
    currentUserId: String?,
    isAccepting: Boolean,
    isDeclining: Boolean,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onRefresh: () -> Unit,
    onPlayGame: () -> Unit
) {
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val isChallenger = currentUserId == challenge.challengerId
    // gameTypeIconAndLabel returns the icon and the display name as a pair for the header.
    val (gameIcon, gameName) = gameTypeIconAndLabel(challenge.gameType)
    val myScore = if (isChallenger) challenge.challengerScore else challenge.challengedScore
    val opponentScore = if (isChallenger) challenge.challengedScore else challenge.challengerScore
    val opponentName = (if (isChallenger) challenge.challengedName else challenge.challengerName) ?: "Opponent"

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(BraroriaSpacing.m),
        verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Card(
            colors = CardDefaults.cardColors(containerColor = colors.cardBackground),
            shape = RoundedCornerShape(16.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(BraroriaSpacing.xl),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.s)
            ) {
                Icon(gameIcon, contentDescription = null, modifier = Modifier.size(40.dp), tint = colors.accent)
                Text(gameName, color = colors.primaryText, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                // A null difficulty is shown as "MEDIUM". The status is lowercased and then
                // capitalised, so "ACTIVE" reads "Active".
                Text(
                    "${challenge.difficulty ?: "MEDIUM"} · ${challenge.status.lowercase().replaceFirstChar { it.uppercase() }}",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.bodyMedium
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A score that is not yet posted shows as "?" for either player.
                    Text("You ${myScore ?: "?"}", color = colors.primaryText, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(BraroriaSpacing.l))
                    Text("vs", color = colors.tertiaryText, style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.width(BraroriaSpacing.l))
                    Text("$opponentName ${opponentScore ?: "?"}", color = colors.primaryText, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                }
            }
        }

        when {
            // Only the challenged player of a pending challenge gets accept and decline. The
            // challenger falls through to the waiting text.
            challenge.status == "PENDING" && !isChallenger -> Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
            ) {
                // Both buttons turn off while either request is running, so one tap cannot start
                // an accept and a decline together.
                OutlinedButton(onClick = onDecline, modifier = Modifier.weight(1f), enabled = !isDeclining && !isAccepting) {
                    Text(strings.decline)
                }
                Button(
                    onClick = onAccept,
                    modifier = Modifier.weight(1f),
                    enabled = !isAccepting && !isDeclining,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.secondaryButtonBackground,
                        contentColor = colors.secondaryButtonContent
                    )
                ) {
                    Text(strings.accept)
                }
            }

            // Play shows while the challenge is active and my score is still null. Once my score
            // is set, this branch is skipped and the waiting text shows instead.
            challenge.status == "ACTIVE" && myScore == null -> Button(
                onClick = onPlayGame,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.secondaryButtonBackground,
                    contentColor = colors.secondaryButtonContent
                )
            ) {
                Text(strings.playNow, fontWeight = FontWeight.Bold)
            }

            challenge.status == "PENDING" || challenge.status == "ACTIVE" -> {
                Text(
                    if (challenge.status == "PENDING") "Waiting for $opponentName to respond..." else "Waiting for $opponentName to finish...",
                    color = colors.secondaryText,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                // This calls onRefresh, which the screen turns into a refreshGlobalChallenge
                // launch that writes into the same state.
                TextButton(onClick = onRefresh) { Text(strings.retry) }
            }
        }
    }
}
