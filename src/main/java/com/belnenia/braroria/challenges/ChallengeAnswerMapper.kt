/*
 * Turns each challenge type's own result records into one shared ChallengeAnswerData shape, so
 * that results from every game can be handled the same way. Most from* methods index the questions
 * in a map, pair each answer with its question by id, and build one ChallengeQuestionAnswer per
 * answer. Each method then tags the result with a fixed state string and hands the mapped list to
 * buildSummary, which computes the counts, average time, streak and accuracy. When an answer's
 * question cannot be found, the prompt and expected values are usually filled with empty strings
 * rather than throwing. Hangman and guess-the-word instead turn a whole game into a single answer
 * record and put the game's extra figures in its detail map.
 */
package com.belnenia.braroria.challenges

import com.belnenia.braroria.model.ChallengeAnswerData
import com.belnenia.braroria.model.ChallengeAnswerSummary
import com.belnenia.braroria.model.ChallengeQuestionAnswer
import com.belnenia.braroria.presentation.WordleGuess

import model.game.CrosswordAnswer
import model.game.CrosswordClue
import model.game.FillInBlankAnswer
import model.game.FillInBlankQuestion
import model.game.FlashcardAnswer
import model.game.FlashcardQuestion
import model.game.GovynVerbConjugation
import model.game.HangmanAnswer
import model.game.HangmanQuestion
import model.game.ListeningChallengeAnswer
import model.game.ListeningChallengeQuestion
import model.game.MatchingPairsAnswer
import model.game.MatchingPairsQuestion
import model.game.SentenceBuilderAnswer
import model.game.SentenceBuilderQuestion
import model.game.SentenceWord
import model.game.SpellingBeeAnswer
import model.game.SpellingBeeQuestion
import model.game.WordScrambleAnswer
import model.game.WordScrambleQuestion
import model.game.WordSearchAnswer
import model.game.WordSearchClue

/**
 * Maps local challenge result data to the ChallengeAnswerData format.
 */
object ChallengeAnswerMapper {

    /**
     * Correctness comes straight from each answer and is not checked again here. An answer whose
     * questionId has no matching question is still kept, with an empty hint and an empty expected
     * word.
     */
    fun fromWordScramble(
        answers: List<WordScrambleAnswer>,
        questions: List<WordScrambleQuestion>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        // associateBy keeps the last question for a repeated id, so duplicate ids all resolve to
        // the later question.
        val questionsById = questions.associateBy { it.id }
        val mapped = answers.map { a ->
            val q = questionsById[a.questionId]
            ChallengeQuestionAnswer(
                questionId = a.questionId,
                prompt = q?.hint ?: "",
                submittedAnswer = a.submittedWord,
                expectedAnswer = q?.correctWord ?: "",
                correct = a.correct,
                timeMs = a.timeMs
            )
        }
        // buildSummary reads the mapped list in the order of the answers list, so that order
        // decides the longest streak.
        return ChallengeAnswerData(
            state = "WORD_SCRAMBLE",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * Flashcards are self-assessed: the submitted value is the label "Knew" or "Didn't Know", and
     * correctness is simply the answer's knew flag.
     */
    fun fromFlashcard(
        answers: List<FlashcardAnswer>,
        questions: List<FlashcardQuestion>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val questionsById = questions.associateBy { it.id }
        val mapped = answers.map { a ->
            val q = questionsById[a.questionId]
            ChallengeQuestionAnswer(
                questionId = a.questionId,
                prompt = q?.cornishWord ?: "",
                submittedAnswer = if (a.knew) "Knew" else "Didn't Know",
                expectedAnswer = q?.englishTranslation ?: "",
                correct = a.knew,
                timeMs = a.timeMs
            )
        }
        return ChallengeAnswerData(
            state = "FLASHCARD_SPRINT",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * There is no separate answers list; each conjugation carries its own submission. Correctness
     * is worked out here with a case-insensitive comparison, so "Gwelav" matches "gwelav".
     * Whitespace is not trimmed, so "gwelav " does not match. Every record gets a timeMs of 0,
     * which makes the summary's average time 0.
     */
    fun fromVerbConjugation(
        questions: List<GovynVerbConjugation>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val mapped = questions.mapNotNull { q ->
            val submitted = q.submission ?: return@mapNotNull null
            ChallengeQuestionAnswer(
                questionId = q.id,
                prompt = q.prompt,
                submittedAnswer = submitted,
                expectedAnswer = q.expectedAnswer,
                correct = submitted.equals(q.expectedAnswer, ignoreCase = true),
                timeMs = 0L
            )
        }
        return ChallengeAnswerData(
            state = "VERB_CONJUGATION",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * The hint becomes the prompt and the question's cornishWord becomes the expected spelling,
     * while correctness comes from the answer.
     */
    fun fromSpellingBee(
        answers: List<SpellingBeeAnswer>,
        questions: List<SpellingBeeQuestion>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val questionsById = questions.associateBy { it.id }
        val mapped = answers.map { a ->
            val q = questionsById[a.questionId]
            ChallengeQuestionAnswer(
                questionId = a.questionId,
                prompt = q?.hint ?: "",
                submittedAnswer = a.typedWord,
                expectedAnswer = q?.cornishWord ?: "",
                correct = a.correct,
                timeMs = a.timeMs
            )
        }
        return ChallengeAnswerData(
            state = "SPELLING_BEE",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * The whole game becomes one record. Its correctness is the won flag and its time is the total
     * time, so the summary shows 1 question, an accuracy of 1 or 0, and an average time equal to
     * totalTimeMs.
     */
    fun fromHangman(
        answers: List<HangmanAnswer>,
        question: HangmanQuestion,
        won: Boolean,
        wrongGuessCount: Int,
        maxWrongGuesses: Int,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        // Guessed letters are joined with no separator and in guess order, so the guesses "a",
        // "k", "e" become "ake".
        val submittedStr = answers.joinToString("") { it.letter }
        // The values in the detail map are all strings, so the counts and the won flag are
        // converted with toString.
        val mapped = listOf(
            ChallengeQuestionAnswer(
                questionId = question.id,
                prompt = question.clue,
                submittedAnswer = submittedStr,
                expectedAnswer = question.word,
                correct = won,
                timeMs = totalTimeMs,
                detail = mapOf(
                    "guessedLetters" to submittedStr,
                    "wrongGuesses" to wrongGuessCount.toString(),
                    "maxWrong" to maxWrongGuesses.toString(),
                    "won" to won.toString()
                )
            )
        )
        return ChallengeAnswerData(
            state = "HANGMAN",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * Clues are matched to answers by number, and the number turned into a string becomes the
     * questionId, so clue 7 gives "7". If two clues share a number, only the last one in the clues
     * list is used for the lookup.
     */
    fun fromCrossword(
        answers: List<CrosswordAnswer>,
        clues: List<CrosswordClue>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val cluesByNumber = clues.associateBy { it.number }
        val mapped = answers.map { a ->
            val clue = cluesByNumber[a.clueNumber]
            ChallengeQuestionAnswer(
                questionId = a.clueNumber.toString(),
                prompt = clue?.clue ?: "",
                submittedAnswer = a.submittedWord,
                expectedAnswer = clue?.answer ?: "",
                correct = a.correct,
                timeMs = a.timeMs
            )
        }
        return ChallengeAnswerData(
            state = "CROSSWORD",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * The answer's word serves as the questionId, the submitted answer and the expected answer
     * alike. When no clue matches the word, the word itself is used as the prompt.
     */
    fun fromWordSearch(
        answers: List<WordSearchAnswer>,
        words: List<WordSearchClue>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val wordsByName = words.associateBy { it.word }
        val mapped = answers.map { a ->
            val clue = wordsByName[a.word]
            ChallengeQuestionAnswer(
                questionId = a.word,
                prompt = clue?.clue ?: a.word,
                submittedAnswer = a.word,
                expectedAnswer = a.word,
                correct = a.correct,
                timeMs = a.timeMs
            )
        }
        return ChallengeAnswerData(
            state = "WORD_SEARCH",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * Every pair is recorded as correct, and the submitted value is copied from the expected
     * translation. The only measure of difficulty is the attempts count in the detail map. For a
     * non-empty list, accuracy is therefore 1 and the longest streak equals the number of answers.
     */
    fun fromMatchingPairs(
        answers: List<MatchingPairsAnswer>,
        questions: List<MatchingPairsQuestion>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val questionsById = questions.associateBy { it.id }
        val mapped = answers.map { a ->
            val q = questionsById[a.questionId]
            ChallengeQuestionAnswer(
                questionId = a.questionId,
                prompt = q?.cornishWord ?: "",
                submittedAnswer = q?.englishTranslation ?: "",
                expectedAnswer = q?.englishTranslation ?: "",
                correct = true,
                timeMs = a.timeMs,
                detail = mapOf("attempts" to a.attempts.toString())
            )
        }
        return ChallengeAnswerData(
            state = "MATCHING_PAIRS",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * The prompt falls back from the hint to the correct word and then to an empty string, so it
     * only shows the answer itself when the hint is null.
     */
    fun fromListeningChallenge(
        answers: List<ListeningChallengeAnswer>,
        questions: List<ListeningChallengeQuestion>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val questionsById = questions.associateBy { it.id }
        val mapped = answers.map { a ->
            val q = questionsById[a.questionId]
            ChallengeQuestionAnswer(
                questionId = a.questionId,
                prompt = q?.hint ?: q?.correctWord ?: "",
                submittedAnswer = a.submittedAnswer,
                expectedAnswer = q?.correctWord ?: "",
                correct = a.correct,
                timeMs = a.timeMs,
                detail = mapOf("replaysUsed" to a.replaysUsed.toString())
            )
        }
        return ChallengeAnswerData(
            state = "LISTENING_CHALLENGE",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * The game becomes one record with the fixed id "wordle". attemptsUsed is taken as passed in
     * and is not derived from the size of guesses.
     */
    fun fromGuessTheWord(
        guesses: List<WordleGuess>,
        correctWord: String,
        won: Boolean,
        attemptsUsed: Int,
        maxAttempts: Int,
        hint: String,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        // With no guesses, the submitted answer is an empty string.
        val lastGuess = guesses.lastOrNull()
        // All guesses are stored in the detail map in order, joined by commas, so "crane" and
        // "slate" become "crane,slate".
        val mapped = listOf(
            ChallengeQuestionAnswer(
                questionId = "wordle",
                prompt = hint,
                submittedAnswer = lastGuess?.word ?: "",
                expectedAnswer = correctWord,
                correct = won,
                timeMs = totalTimeMs,
                detail = mapOf(
                    "attemptsUsed" to attemptsUsed.toString(),
                    "maxAttempts" to maxAttempts.toString(),
                    "won" to won.toString(),
                    "guesses" to guesses.joinToString(",") { it.word }
                )
            )
        )
        return ChallengeAnswerData(
            state = "GUESS_THE_WORD",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * The sentence with its blank becomes the prompt. Correctness comes from the answer, and a
     * missing question leaves the prompt and expected answer empty.
     */
    fun fromFillInBlank(
        answers: List<FillInBlankAnswer>,
        questions: List<FillInBlankQuestion>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val questionsById = questions.associateBy { it.id }
        val mapped = answers.map { a ->
            val q = questionsById[a.questionId]
            ChallengeQuestionAnswer(
                questionId = a.questionId,
                prompt = q?.sentence ?: "",
                submittedAnswer = a.submittedAnswer,
                expectedAnswer = q?.correctAnswer ?: "",
                correct = a.correct,
                timeMs = a.timeMs
            )
        }
        return ChallengeAnswerData(
            state = "FILL_IN_BLANK",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * Answers store the ids of words rather than text, so both the submitted order and the correct
     * order are turned back into text through the question's scrambled words.
     */
    fun fromSentenceBuilder(
        answers: List<SentenceBuilderAnswer>,
        questions: List<SentenceBuilderQuestion>,
        totalTimeMs: Long
    ): ChallengeAnswerData {
        val questionsById = questions.associateBy { it.id }
        val mapped = answers.map { a ->
            val q = questionsById[a.questionId]
            // If the question is missing, this map is empty, which makes the submitted text an
            // empty string and the expected text an empty string too.
            val wordsById = q?.scrambledWords?.associateBy { it.id } ?: emptyMap()
            // Ids that are not found are skipped quietly. For example, with w1="Me", w2="a" and
            // w3="gar", the order w3, w1, w2 becomes "gar Me a".
            val submitted = a.submittedOrder.mapNotNull { wordsById[it]?.text }.joinToString(" ")
            val expected = q?.correctOrder?.mapNotNull { wordsById[it]?.text }?.joinToString(" ") ?: ""
            ChallengeQuestionAnswer(
                questionId = a.questionId,
                prompt = q?.englishTranslation ?: "",
                submittedAnswer = submitted,
                expectedAnswer = expected,
                correct = a.correct,
                timeMs = a.timeMs
            )
        }
        return ChallengeAnswerData(
            state = "SENTENCE_BUILDER",
            answers = mapped,
            totalTimeMs = totalTimeMs,
            summary = buildSummary(mapped)
        )
    }

    /**
     * The summary depends only on the mapped list and its order, so every from* method gets the
     * same scoring rules.
     */
    private fun buildSummary(answers: List<ChallengeQuestionAnswer>): ChallengeAnswerSummary {
        val correctCount = answers.count { it.correct }
        val totalQuestions = answers.size
        // Integer division truncates the result: times of 100, 200 and 250 give 550 / 3 = 183. An
        // empty list gives 0 and avoids dividing by zero.
        val avgTime = if (answers.isNotEmpty()) answers.sumOf { it.timeMs } / answers.size else 0L

        // The streak counts the longest run of correct answers next to each other in list order.
        // For example, correct, correct, wrong, correct gives 2.
        var longestStreak = 0
        var currentStreak = 0
        for (a in answers) {
            if (a.correct) {
                currentStreak++
                if (currentStreak > longestStreak) longestStreak = currentStreak
            } else {
                currentStreak = 0
            }
        }

        // accuracyPercent holds the ratio correctCount / totalQuestions in the range 0 to 1, so 3
        // of 4 gives 0.75, and it is 0 when there are no answers.
        return ChallengeAnswerSummary(
            correctCount = correctCount,
            totalQuestions = totalQuestions,
            averageTimePerQuestionMs = avgTime,
            longestStreak = longestStreak,
            accuracyPercent = if (totalQuestions > 0) correctCount.toFloat() / totalQuestions else 0f
        )
    }
}
