/*
 * Renders one vocabulary item from ItemDetailViewModel's state and lets the user share a vocab
 * card as an image. The main composable picks one branch by priority: an error with retry, then a
 * loading spinner, then the item content. For sharing, a card is laid out through
 * ShareVocabMeasurePolicy so it takes no space and sits off-screen, and it is recorded into a
 * graphics layer on every draw. On a tap, shareVocab turns that layer into PNG bytes for the
 * platform share helper. An isSharing flag is set before the coroutine starts and cleared in
 * finally, which disables the button while a share runs.
 */
package com.belnenia.braroria.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.belnenia.braroria.components.media.AudioButton
import com.belnenia.braroria.components.media.AudioButtonState
import com.belnenia.braroria.learning.ClickablePhraseView
import com.belnenia.braroria.model.ItemDetailData
import com.belnenia.braroria.sharing.ImageBitmapEncoder
import com.belnenia.braroria.sharing.ImageShareHelper
import com.belnenia.braroria.sharing.LocalImageShareHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.BraroriaSpacing
import resources.LocalBraroriaColors
import resources.LocalStringResources

/**
 * One vocabulary item: its picture, the Cornish text (linked words open a translation dropdown),
 * the English meaning, audio, a vocab card to share and a way to the lesson it belongs to.
 */
@Composable
fun ItemDetailScreen(
    itemId: String,
    modifier: Modifier = Modifier,
    viewModel: ItemDetailViewModel = remember(itemId) { ItemDetailViewModel(itemId) },
    onLessonClick: (courseId: String, lessonId: String) -> Unit = { _, _ -> },
    onCornishTermClick: (String) -> Unit = {},
) {
    // The screen recomposes whenever the view model emits a new state.
    val state by viewModel.uiState.collectAsState()
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val item = state.item

    Box(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        // Error is checked before isLoading, so if both are set, the message and retry button are
        // shown. If there is no error, no loading and no item, nothing is drawn.
        when {
            state.error != null -> Column(modifier = Modifier.padding(BraroriaSpacing.l), horizontalAlignment = Alignment.CenterHorizontally) {
                // The branch condition has just checked that error is non-null.
                Text(state.error!!, color = themeColors.secondaryText)
                Button(onClick = viewModel::retry) { Text(strings.retry) }
            }
            state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = themeColors.progressFill)
            // Width is capped at 600dp so the content does not stretch on wide screens, and the
            // Box's TopCenter alignment centres it.
            item != null -> Column(
                modifier = Modifier.widthIn(max = 600.dp).fillMaxWidth().verticalScroll(rememberScrollState()).padding(BraroriaSpacing.l),
                verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Without an image URL there is no image slot at all. If the load fails, the error
                // composable fills the 200dp-high box.
                item.imageUrl?.let { url ->
                    SubcomposeAsyncImage(
                        model = url,
                        contentDescription = item.cornishText,
                        modifier = Modifier.fillMaxWidth().height(200.dp),
                        contentScale = ContentScale.Fit,
                        error = ComposableSingletonsItemDetailScreen.`lambda-383185691`
                    )
                }
                // When the item has links, the clickable phrase view is used, wired to the view
                // model's selected word, translations and grammar entries. When links are null or
                // empty, the text is shown as plain bold.
                if (!item.links.isNullOrEmpty()) {
                    ClickablePhraseView(
                        phraseText = item.cornishText,
                        mappings = item.links,
                        onWordClick = viewModel::onWordClicked,
                        selectedWordKey = state.activeWordKey,
                        translations = state.translations,
                        dropdownEntries = state.grammarEntries,
                        onNavigateToDictionary = onCornishTermClick,
                        onDismiss = viewModel::dismissDropdown
                    )
                } else {
                    Text(item.cornishText, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = themeColors.primaryText)
                }
                Text(item.englishText, style = MaterialTheme.typography.titleMedium, color = themeColors.secondaryText)
                // The button shows PLAYING only when the view model's current URL is this one. A
                // tap stops playback whenever the view model reports playing, and otherwise starts
                // this URL.
                item.audioUrl?.let { url ->
                    AudioButton(
                        state = if (state.isPlaying && state.currentAudioUrl == url) AudioButtonState.PLAYING else AudioButtonState.IDLE,
                        onClick = { if (state.isPlaying) viewModel.stopAudio() else viewModel.playAudio(url) },
                        size = 56.dp,
                        iconSize = 28.dp
                    )
                }
                ShareVocabButton(item)
                // The ids are copied to locals so the null check below smart-casts them for use
                // inside the click lambda.
                val courseId = item.courseId
                val lessonId = item.lessonId
                if (courseId != null && lessonId != null) {
                    Button(onClick = { onLessonClick(courseId, lessonId) }, content = ComposableSingletonsItemDetailScreen.`lambda-1046881280`)
                }
            }
        }
    }
}

/**
 * Draws the vocab card off-screen into a graphics layer and shares it as a PNG; shows nothing
 * without a share helper.
 */
@Composable
private fun ShareVocabButton(item: ItemDetailData) {
    // Returning early means no card is composed or recorded when no share helper is provided.
    val imageShareHelper = LocalImageShareHelper.current ?: return
    val themeColors = LocalBraroriaColors.current
    val strings = LocalStringResources.current
    val scope = rememberCoroutineScope()
    // The same layer is written by the draw block and read by shareVocab, so a share captures
    // whatever was last recorded.
    val graphicsLayer = rememberGraphicsLayer()
    val isSharing = remember { mutableStateOf(false) }

    Row {
        // With ShareVocabMeasurePolicy, the card takes no space in the Row, so only the share
        // button is visible.
        Layout(content = {
            Box(modifier = Modifier.drawWithContent {
                // Every draw re-records the card's content into the layer and then draws the
                // layer, which keeps the recording current with the item and theme.
                graphicsLayer.record { this@drawWithContent.drawContent() }
                drawLayer(graphicsLayer)
            }) {
                // A fixed 400dp width gives the shared image the same width whatever the screen
                // size.
                Card(
                    modifier = Modifier.width(400.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = themeColors.cardBackground)
                ) {
                    Column(modifier = Modifier.padding(BraroriaSpacing.xl)) {
                        Text(item.cornishText, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = themeColors.primaryText)
                        Text(item.englishText, style = MaterialTheme.typography.titleMedium, color = themeColors.secondaryText)
                        Text("Braroria", style = MaterialTheme.typography.labelSmall, color = themeColors.tertiaryText)
                    }
                }
            }
        }, measurePolicy = ShareVocabMeasurePolicy)
        // Setting isSharing before launching disables the button at once, so repeated taps cannot
        // start overlapping shares until shareVocab resets the flag.
        OutlinedButton(
            onClick = {
                isSharing.value = true
                scope.launch { shareVocab(graphicsLayer, item, imageShareHelper, isSharing) }
            },
            enabled = !isSharing.value
        ) { Text(strings.share) }
    }
}

/**
 * Captures the recorded layer as a bitmap, encodes it to PNG on the Default dispatcher, and passes
 * it to the share helper with a name built from the Cornish text. Any exception is only printed,
 * and isSharing is reset in every case, including failure.
 */
internal suspend fun shareVocab(
    graphicsLayer: GraphicsLayer,
    item: ItemDetailData,
    imageShareHelper: ImageShareHelper,
    isSharing: MutableState<Boolean>
) {
    try {
        val imageBitmap = graphicsLayer.toImageBitmap()
        val pngBytes = withContext(Dispatchers.Default) {
            ImageBitmapEncoder.encodeToPng(imageBitmap)
        }
        // Every character other than an ASCII letter or digit becomes an underscore, and the
        // result is cut to 30 characters. For example, "Dydh da!" gives "Dydh_da_", so the name is
        // "braroria-Dydh_da_". Accented letters are replaced too.
        val safeTerm = item.cornishText.replace(Regex("[^a-zA-Z0-9]"), "_").take(30)
        imageShareHelper.shareImage(pngBytes, "braroria-$safeTerm")
    } catch (e: Exception) {
        println("Share failed: ${e.message}")
    } finally {
        isSharing.value = false
    }
}
