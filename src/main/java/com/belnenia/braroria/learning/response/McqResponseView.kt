package com.belnenia.braroria.learning.response

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import com.belnenia.braroria.components.AnswerOptionButton
import com.belnenia.braroria.components.AnswerOptionResult
import com.belnenia.braroria.model.QuestionOption
import com.belnenia.braroria.presentation.AnswerFeedback

import resources.BraroriaColors
import resources.BraroriaSpacing
import resources.LocalStringResources

/**
 * Composable responsável por renderizar a interface de múltipla escolha.
 *
 * Exibe uma lista de opções de resposta como botões de seleção. Permite que o usuário escolha
 * uma única opção e, após uma tentativa de avaliação, dá feedback visual sobre o acerto
 * ou erro. Atualiza a UI com base no estado de carregamento (`isSubmittingAnswer`) e no
 * resultado da avaliação (`answerFeedback`). Respeita o idioma definido pelo usuário para
 * a apresentação textual.
 *
 * @param options A lista de opções de resposta a serem exibidas.
 * @param correctAnswer O texto da opção correta, usado para identificar a opção correta.
 * @param hasCornishOptions Se as opções estão em córnico; nesse caso, o áudio da opção é
 *                          tocado ao selecioná-la.
 * @param onOptionSelectedAndEvaluated Lambda chamada quando uma opção é tocada, recebendo
 *                                     o texto da opção selecionada e um Boolean indicando
 *                                     se essa ação corresponde à resposta correta.
 * @param isSubmittingAnswer Flag indicando se a avaliação da tentativa está em andamento.
 *                           Usado para desabilitar os botões e mostrar indicadores visuais.
 * @param answerFeedback O resultado da última tentativa de avaliação ou `null` se nenhuma
 *                       tentativa foi feita ainda ou o feedback foi resetado. Usado para
 *                       colorir as opções e exibir indicadores.
 * @param onPlayAudio Lambda opcional chamada com a URL do áudio da opção selecionada.
 */
@Composable
fun McqResponseView(
    options: List<QuestionOption>,
    correctAnswer: String?,
    hasCornishOptions: Boolean,
    onOptionSelectedAndEvaluated: (selectedOptionText: String, isSelectionCorrect: Boolean) -> Unit,
    isSubmittingAnswer: Boolean,
    answerFeedback: AnswerFeedback?,
    onPlayAudio: ((audioUrl: String) -> Unit)? = null
) {
    val strings = LocalStringResources.current
    // Armazena o texto da opção que o usuário selecionou
    var selectedOption by remember { mutableStateOf<String?>(null) }

    // An empty list shows only the error text, and onOptionSelectedAndEvaluated is never called.
    if (options.isEmpty()) {
        // Mensagem de erro se não houver opções
        Text(
            text = strings.noOptionsAvailable,
            color = BraroriaColors.error,
            style = MaterialTheme.typography.bodyMedium
        )
    } else {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(BraroriaSpacing.m)
        ) {
            options.forEach { option ->
                val optionText = option.text
                // Selection is keyed by option text, so options with the same text all show as
                // selected together.
                val isSelected = selectedOption == optionText
                // Case is ignored when matching. A null correctAnswer makes every option
                // incorrect, so none is ever revealed as the right one.
                val isCorrectOption = optionText.equals(correctAnswer, ignoreCase = true)

                // Order matters. The selected option is checked before isCorrectOption, so under
                // Incorrect feedback the selected one shows INCORRECT. Under Correct feedback,
                // unselected options stay NONE.
                val optionResult = when {
                    answerFeedback == null -> AnswerOptionResult.NONE
                    answerFeedback is AnswerFeedback.Correct && isSelected -> AnswerOptionResult.CORRECT
                    answerFeedback is AnswerFeedback.Incorrect && isSelected -> AnswerOptionResult.INCORRECT
                    answerFeedback is AnswerFeedback.Incorrect && isCorrectOption -> AnswerOptionResult.CORRECT
                    else -> AnswerOptionResult.NONE
                }

                // Buttons stay locked while any feedback is present, so another choice needs
                // answerFeedback reset to null. Only the selected button shows the loading state.
                AnswerOptionButton(
                    text = optionText,
                    onClick = {
                        if (hasCornishOptions) {
                            // Audio plays only for Cornish options with a non-blank URL, and
                            // before the answer is evaluated.
                            option.audioUrl?.let { audioUrl ->
                                if (audioUrl.isNotBlank()) {
                                    onPlayAudio?.invoke(audioUrl)
                                }
                            }
                        }
                        selectedOption = option.text
                        onOptionSelectedAndEvaluated(option.text, isCorrectOption)
                    },
                    enabled = answerFeedback == null && !isSubmittingAnswer,
                    isSelected = isSelected,
                    isLoading = isSubmittingAnswer && isSelected,
                    answerResult = optionResult
                )
            }
        }
    }
}
