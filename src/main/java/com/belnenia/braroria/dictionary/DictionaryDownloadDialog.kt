/*
 * Renders one Material 3 alert dialog that takes the user through downloading the offline
 * dictionary, choosing its title, body and buttons from the status in the given DownloadProgress.
 * The composable keeps no download state of its own. The caller passes progress in and gets the
 * user's choice back through onDownload, onCancel or onRetry, then recomposes the dialog with new
 * progress. The status flags are tested in a fixed order (completed, failed, paused, downloading),
 * and any other status falls through to the initial confirm-download screen. A private Long
 * extension turns byte counts into the B/KB/MB text shown under the progress bar.
 */
package com.belnenia.braroria.dictionary

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.belnenia.braroria.model.DownloadProgress
import com.belnenia.braroria.model.DownloadStatus

import resources.BraroriaColors
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * Dialog for downloading the offline dictionary.
 */
@Composable
fun DictionaryDownloadDialog(
    downloadProgress: DownloadProgress,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Colors and localized strings are read from composition locals, so their values come from
    // whatever provider sits above this dialog in the tree.
    val colors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    
    // Each flag compares the same status with a different value, so at most one is true. When none
    // is, every branch below takes its else path, which is the initial confirm state.
    val isDownloading = downloadProgress.status == DownloadStatus.DOWNLOADING
    val isFailed = downloadProgress.status == DownloadStatus.FAILED
    val isPaused = downloadProgress.status == DownloadStatus.PAUSED
    val isCompleted = downloadProgress.status == DownloadStatus.COMPLETED
    
    // Animated scale for dialog
    val dialogScale by animateFloatAsState(
        targetValue = 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessLow
        )
    )
    
    // Pulsing alpha for progress indicator
    val infiniteTransition = rememberInfiniteTransition()
    // Alpha swings from 0.7 to 1 over 1000 ms and back again, repeating without end. It feeds only
    // the progress bar's fill color, so the bar pulses while a download runs.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.7f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        )
    )

    // Tapping outside or pressing back calls onCancel in every state except downloading, where the
    // request is ignored. Because both buttons are also hidden while downloading, the dialog
    // itself offers no way to close during a download.
    AlertDialog(
        onDismissRequest = { if (!isDownloading) onCancel() },
        modifier = modifier,
        title = {
            Text(
                text = when {
                    // The first true flag wins. The other states put an icon before their
                    // localized string, and the initial state adds a question mark after
                    // downloadDictionary.
                    isCompleted -> "✓ ${strings.downloadComplete}"
                    isFailed -> "⚠ ${strings.downloadFailed}"
                    isPaused -> "⏸ ${strings.downloadPaused}"
                    isDownloading -> strings.downloadingDictionary
                    else -> "${strings.downloadDictionary}?"
                },
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The body checks the flags in the same order as the title, so the title and body
                // always describe the same state.
                when {
                    isCompleted -> {
                        Text(
                            text = strings.dictionaryDownloadedMessage,
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.primaryText,
                            textAlign = TextAlign.Center
                        )
                    }
                    isFailed -> {
                        // Only a null errorMessage brings in the fixed fallback text. Otherwise
                        // the caller's message is shown in the error color.
                        Text(
                            text = downloadProgress.errorMessage
                                ?: "An error occurred while downloading the dictionary. Please check your connection and try again.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = BraroriaColors.error,
                            textAlign = TextAlign.Center
                        )
                    }
                    isPaused -> {
                        // The percentage line below appears only once some progress exists. A
                        // paused download at 0 shows just this message.
                        Text(
                            text = "Download paused. You can resume or cancel the download.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.secondaryText,
                            textAlign = TextAlign.Center
                        )
                        // Show progress numbers if available
                        if (downloadProgress.percentComplete > 0) {
                            Text(
                                text = "${downloadProgress.percentComplete}% complete",
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.secondaryText,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                    isDownloading -> {
                        Text(
                            text = "Downloading the PyYeth dictionary...",
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.primaryText,
                            textAlign = TextAlign.Center
                        )
                        
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        // Animated progress with pulse effect
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Top
                        ) {
                            // percentComplete is treated as 0 to 100 and divided by 100f to get
                            // the indicator's 0..1 fraction, so 45 becomes 0.45. The fill color
                            // carries the pulsing alpha, while the track stays solid.
                            LinearProgressIndicator(
                                progress = { downloadProgress.percentComplete / 100f },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(8.dp),
                                color = colors.progressFill.copy(alpha = pulseAlpha),
                                trackColor = colors.progressTrack
                            )
                            
                            // The caption joins the percent with the downloaded and total sizes,
                            // each passed through formatBytes. For example, 45, 15,000,000 and
                            // 33,554,432 bytes read as 45% • 14 MB / 32 MB.
                            Spacer(modifier = Modifier.height(8.dp))
                            
                            // Download progress and size info
                            Text(
                                text = "${downloadProgress.percentComplete}% • ${downloadProgress.bytesDownloaded.formatBytes()} / ${downloadProgress.totalBytes.formatBytes()}",
                                style = MaterialTheme.typography.bodySmall,
                                color = colors.secondaryText,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                    else -> {
                        // Initial state - confirm download
                        Text(
                            text = "The PyYeth dictionary contains over 26,000 Cornish lemmas with mutation-aware lookup and full verb conjugations.",
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.primaryText,
                            textAlign = TextAlign.Center
                        )
                        
                        Spacer(modifier = Modifier.height(8.dp))
                        
                        // File size card
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(
                                containerColor = colors.secondaryBackground
                            )
                        ) {
                            // The emoji and the size label sit on one row, centered inside the
                            // card and 8 dp apart.
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(12.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "📦",
                                    style = MaterialTheme.typography.titleMedium
                                )
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = "File size: ~32 MB",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = colors.secondaryText,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            when {
                isCompleted -> {
                    // After completion, the only button calls onCancel. The caller therefore gets
                    // the same callback for closing a finished dialog as for cancelling, and can
                    // tell the two apart only by the status it passed in.
                    Button(
                        onClick = onCancel,  // Use onCancel to dismiss after completion
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.success,
                            contentColor = colors.primaryText
                        )
                    ) {
                        Text(strings.gotIt)
                    }
                }
                isFailed -> {
                    // A failed download goes to onRetry, not onDownload, so the caller can handle
                    // a retry separately from a first start.
                    Button(
                        onClick = onRetry,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionButtonBackground,
                            contentColor = colors.actionButtonContent
                        )
                    ) {
                        Text(strings.retry)
                    }
                }
                isPaused -> {
                    // Resuming uses onDownload, the same callback as the initial download, so its
                    // handler is reached from both the paused and the initial state.
                    Button(
                        onClick = onDownload,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionButtonBackground,
                            contentColor = colors.actionButtonContent
                        )
                    ) {
                        Text(strings.resume)
                    }
                }
                // With this branch empty, no confirm button is drawn, so the user cannot start a
                // second download while one is running.
                isDownloading -> {
                    // No action when downloading
                }
                else -> {
                    // Any status that matches none of the four flags lands here and offers a first
                    // download through onDownload.
                    Button(
                        onClick = onDownload,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionButtonBackground,
                            contentColor = colors.actionButtonContent
                        )
                    ) {
                        Text(strings.download)
                    }
                }
            }
        },
        dismissButton = {
            if (!isCompleted && !isDownloading) {
                // Cancel appears in the initial, failed and paused states. It is hidden after
                // completion, where Got it closes the dialog, and while downloading.
                TextButton(
                    onClick = onCancel,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = colors.secondaryText
                    )
                ) {
                    Text(strings.cancel)
                }
            }
        },
        containerColor = colors.cardBackground,
        shape = RoundedCornerShape(16.dp)
    )
}

/**
 * Uses 1024-based units with integer division, so sizes are truncated rather than rounded. For
 * example, 1536 gives 1 KB and 5,000,000 gives 4 MB.
 */
private fun Long.formatBytes(): String {
    return when {
        // Every value below 1024 takes this branch, negative ones included, and prints the raw
        // count with a B suffix.
        this < 1024 -> "$this B"
        // Anything from 1,048,576 up falls to the MB branch, so even very large sizes are shown in
        // MB, with no larger unit.
        this < 1024 * 1024 -> "${this / 1024} KB"
        else -> "${this / (1024 * 1024)} MB"
    }
}
