/*
 * Shows a sentence as a row of tappable words, where tapping a word opens a dropdown that lists
 * that word's translations. TranslateQuestion lays out the words with a hint line beneath them and
 * hands each word to TranslateWord. Each TranslateWord keeps its own open-or-closed flag, so
 * opening one word's menu leaves the others unchanged. Tapping the word opens its menu, and
 * dismissing the menu or picking any translation closes it again.
 */
package zenvivan.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import model.game.TranslatedSentence
import model.game.TranslatedWord
import resources.LocalBraroriaColors

/**
 * Display a translated question where users can tap on words for translations
 */
@Composable
fun TranslateQuestion(sentence: TranslatedSentence) {
    // Theme colors come from a composition local. Here they are used only for the hint text's
    // color.
    val themeColors = LocalBraroriaColors.current
    
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The horizontal scroll lets a long sentence run past the screen width instead of wrapping
        // onto a second line.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Words keep the order they have in sentence.words. An empty list draws no words and
            // no spacers, so only the hint remains.
            sentence.words.forEachIndexed { index, word ->
                TranslateWord(word)
                // A spacer goes only between neighbouring words, never after the last one. For
                // three words, indices 0 and 1 add a spacer, which gives two 8.dp gaps.
                if (index < sentence.words.size - 1) {
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        }
        
        // Hint text
        Text(
            text = "Tap words for translations",
            color = themeColors.secondaryText,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 8.dp)
        )
    }
}

/**
 * Draws one word as a tappable chip, with a menu of its translations anchored to it.
 */
@Composable
private fun TranslateWord(word: TranslatedWord) {
    // The flag is remembered separately for each word, so every chip opens and closes on its own.
    var expanded by remember { mutableStateOf(false) }
    val themeColors = LocalBraroriaColors.current

    // The Box gives the DropdownMenu the word as its anchor. While the menu is open, the Surface
    // takes the card background and a 2.dp tonal elevation, which highlights the active word.
    Box(contentAlignment = Alignment.TopStart) {
        // The clickable word
        Surface(
            modifier = Modifier
                .clickable { expanded = true }
                .padding(vertical = 4.dp, horizontal = 2.dp),
            shape = RoundedCornerShape(4.dp),
            color = if (expanded) themeColors.cardBackground else Color.Transparent,
            tonalElevation = if (expanded) 2.dp else 0.dp
        ) {
            Text(
                text = word.word,
                modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.Medium,
            )
        }
        
        // Dropdown menu for translations
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .background(themeColors.cardBackground)
        ) {
            // The Column stacks the header above the translation items inside the menu.
            Column(
                modifier = Modifier.padding(vertical = 8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Translations:",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                    color = themeColors.primaryText,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                
                // Each translation becomes its own menu item. Clicking an item only closes the
                // menu and reports no choice to the caller. With no translations, the menu shows
                // just the header.
                word.translations.forEach { translation ->
                    DropdownMenuItem(
                        text = { 
                            Text(
                                text = translation,
                                style = MaterialTheme.typography.bodyMedium
                            ) 
                        },
                        onClick = { expanded = false },
                        modifier = Modifier.padding(horizontal = 8.dp)
                    )
                }
            }
        }
    }
}
