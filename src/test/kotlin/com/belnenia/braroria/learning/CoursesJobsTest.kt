/*
 * Exercises the course features through their view models against the stub server, with one
 * Compose check of the lesson screen's start button. Each test makes its view models and then
 * waits with settle, which alternates g.elapse with short real sleeps until a condition holds, so
 * both timers and network replies get their turn. Tests that switch user call TestUsers.actAs
 * before making any view model, because actAs replaces the shared HTTP client. The
 * learning-session test plays a whole lesson and keeps its own tally of answers and right answers,
 * which it then compares with the XP and the completion event.
 */
package com.belnenia.braroria.learning

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.belnenia.braroria.browse.CourseBrowseViewModel
import com.belnenia.braroria.detail.CourseDetailViewModel
import com.belnenia.braroria.detail.ItemDetailViewModel
import com.belnenia.braroria.detail.LessonDetailScreen
import com.belnenia.braroria.detail.LessonDetailViewModel
import com.belnenia.braroria.games.GameTestSupport
import com.belnenia.braroria.learning.response.matchesAnswer
import com.belnenia.braroria.model.QuestionType
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.presentation.AnswerFeedback
import com.belnenia.braroria.presentation.LearningSessionNavigationEvent
import com.belnenia.braroria.presentation.LearningSessionViewModel
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.plugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import network.CourseBrowseApiService
import network.StreakApiService
import testsupport.TestUsers
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.fail

/** The course jobs through their view models against the stand-in backend. */
class CoursesJobsTest {
    private val g = GameTestSupport()

    @BeforeTest fun setUp() = g.start()
    @AfterTest fun tearDown() = g.stop()

    /** Lets the view models' time pass until [cond] holds, for at most 10 s. */
    private fun settle(cond: () -> Boolean) {
        // The deadline is wall-clock time. Each pass calls g.elapse(50) before it tests cond, so
        // cond is never checked before that first call, and the 5 ms real sleep gives replies from
        // other threads time to land. settle returns only once cond holds; otherwise fail throws.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            g.elapse(50)
            if (cond()) return
            Thread.sleep(5)
        }
        fail("Timed out")
    }

    @Test
    fun browseSearchesAndFiltersByCreator() {
        val vm = CourseBrowseViewModel("en")
        // Waiting for all three lists means the first load has finished before any search, so its
        // reply cannot be taken for a search result.
        settle { vm.courses.value.isNotEmpty() && vm.featuredCourse.value != null && vm.creators.value.isNotEmpty() }
        vm.onSearchChange("no such course")
        // loading must also be false, so an empty list seen partway through a load does not pass.
        settle { vm.courses.value.isEmpty() && !vm.loading.value }
        vm.onSearchChange("beginners")
        settle { vm.courses.value.isNotEmpty() && !vm.loading.value }
        // single() throws unless exactly one course matches, so this proves that beginners selects
        // COURSE alone.
        assertEquals(COURSE, vm.courses.value.single().id)
        // Filtering by the first creator must leave the same single course.
        vm.filterByCreator(vm.creators.value.first().id)
        settle { !vm.loading.value }
        assertEquals(COURSE, vm.courses.value.single().id)
    }

    @Test
    fun inProgressRightAfterNewestListsOnlyTheCoursesInProgress() {
        // A user with no course started; every fetch of all courses answers half a second late.
        TestUsers.actAs(TestUsers.newUser("browse"))
        // config {} builds a new Ktor client from the shared client's configuration, after actAs
        // has run. The HttpSend interceptor holds back only requests whose inProgress query
        // parameter is "false", so all-courses replies arrive late and in-progress replies do not.
        val client = HttpClientFactory.instance.config {}.apply {
            plugin(HttpSend).intercept { request ->
                if (request.url.parameters["inProgress"] == "false") delay(500)
                execute(request)
            }
        }
        val vm = CourseBrowseViewModel("en", CourseBrowseApiService(client))
        settle { vm.courses.value.isNotEmpty() && !vm.loading.value }
        // Newest starts an all-courses fetch that is still held back when the in-progress filter
        // is chosen.
        vm.setSortOrder("newest")
        // The In Progress chip after Newest: back to alphabetical order, then in progress only.
        vm.setSortOrder("alphabetical")
        vm.setInProgressFilter(true)
        settle { !vm.loading.value }
        // The 1 s real sleep outlasts the 500 ms hold, and the extra elapse lets any late reply be
        // applied. The list must still be empty, so a stale all-courses reply may not replace the
        // in-progress result for a user who has started nothing.
        Thread.sleep(1_000)
        g.elapse(50)
        assertEquals(emptyList(), vm.courses.value)
    }

    @Test
    fun courseOpensWithItsLessonPath() {
        val vm = CourseDetailViewModel(COURSE)
        settle { !vm.uiState.value.isLoading }
        val s = vm.uiState.value
        // There must be no error, the lesson with sequence 0 must come first and be unlocked, and
        // the lesson to resume must be one of those listed.
        assertNull(s.error)
        assertTrue(s.lessons.first().isUnlocked)
        assertEquals(0, s.lessons.first().sequence)
        assertTrue(s.firstIncompleteLessonId in s.lessons.map { it.id })
    }

    @Test
    fun lessonListsItsItemsAndAnItemOpens() {
        val lesson = LessonDetailViewModel(COURSE, LESSON)
        settle { !lesson.uiState.value.isLoading }
        val first = lesson.uiState.value.lessonItems.first()
        // The item view model is made from the list entry's id alone. Its detail must agree with
        // that entry's Cornish text and name COURSE as its course.
        val item = ItemDetailViewModel(first.id)
        settle { !item.uiState.value.isLoading }
        val detail = item.uiState.value.item!!
        assertEquals(first.cornishText, detail.cornishText)
        assertTrue(detail.audioUrl != null)
        assertEquals(COURSE, detail.courseId)
        // A tapped word shows its entry, whose pattern opens the dictionary search.
        val link = detail.links!!.first()
        // Only dydh is passed as the word, yet the translation and pattern that come back belong
        // to the entry of link.dictionaryEntryId, whose pattern is the whole phrase dydh da.
        item.onWordClicked(detail.cornishText, "dydh", listOf(link.dictionaryEntryId), link.startIndex)
        settle { item.uiState.value.grammarEntries.isNotEmpty() }
        assertEquals(listOf("good day"), item.uiState.value.translations)
        assertEquals("dydh da", item.uiState.value.grammarEntries.single().cornishPattern)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun anUnlockedLessonNotYetDoneCanBeStarted() = runComposeUiTest {
        // A new user's first lesson is open and not yet done.
        TestUsers.actAs(TestUsers.newUser("lesson"))
        val lesson = LessonDetailViewModel(COURSE, LESSON)
        settle { !lesson.uiState.value.isLoading }
        assertTrue(lesson.uiState.value.isUnlocked && !lesson.uiState.value.isCompleted)
        var started = false
        setContent { LessonDetailScreen(COURSE, LESSON, onItemClick = {}, onStartLesson = { started = true }, viewModel = lesson) }
        onNodeWithText("Start Lesson").performClick()
        assertTrue(started)
    }

    @Test
    fun lessonAnsweredRightAndWrongGivesTenXpPerRightAnswerAndEndsInTheSummaryAfter20Answers() {
        val streak = StreakApiService()
        // A first activity pays the one-time checklist bonus, so later XP comes from answers alone.
        val xpBefore = runBlocking { streak.recordActivity(0, false).currentXp }
        val vm = LearningSessionViewModel(COURSE, LESSON)
        val events = mutableListOf<LearningSessionNavigationEvent>()
        // The collector is launched on Main before the session starts, so any navigation event the
        // session sends from then on is gathered into events.
        CoroutineScope(Dispatchers.Main).launch { vm.navigateTo.collect { events += it } }
        vm.startLearningSession()
        var answered = 0
        var right = 0
        var wrongGiven = false
        while (true) {
            // The next question is the one the server counted every answer so far for.
            settle {
                // Either the session has ended (an event arrived) or a fresh question is ready.
                // sessionAnsweredCount equal to answered means every submission so far has been
                // counted. With no feedback shown and no submit or advance running, the question
                // shown is the next one and not the one just answered.
                events.isNotEmpty() || vm.uiState.value.let {
                    it.currentQuestion != null && it.sessionAnsweredCount == answered && it.answerFeedback == null &&
                        !it.isSubmittingAnswer && !it.isAdvancingQuestion
                }
            }
            if (events.isNotEmpty()) break
            val q = vm.uiState.value.currentQuestion!!
            // Every word of this lesson is in the dictionary, so its Cornish can be tapped.
            assertTrue(!q.links.isNullOrEmpty())
            // Introduction questions take no typed answer. A null answer counts as correct, so it
            // also adds to right.
            val intro = q.questionType == QuestionType.INTRODUCTION
            // One wrong answer on the first real question; every other answer is the expected one.
            val typed = if (intro) null else if (!wrongGiven) "zzz" else q.correctAnswer!!
            // isCorrect is judged here with matchesAnswer and handed to submitAnswer together with
            // the typed text. "zzz" is expected to match no correct answer.
            val isCorrect = typed == null || typed.matchesAnswer(q.correctAnswer!!)
            vm.submitAnswer(q.learnableItemId, q.questionType, isCorrect, typed)
            answered++
            if (isCorrect) right++ else {
                wrongGiven = true
                settle { vm.uiState.value.answerFeedback != null }
                assertEquals(AnswerFeedback.Incorrect(q.learnableItemId, q.correctAnswer), vm.uiState.value.answerFeedback)
                // right counts only the answers given before this miss, and all of them were
                // correct, so XP must reach xpBefore plus 10 for each. For example, with two right
                // answers before the miss it waits for xpBefore + 20; the miss itself adds
                // nothing.
                settle { runBlocking { streak.getDailyGoal().currentXp } == xpBefore + 10 * right }
                // Until the feedback is dismissed, the next settle cannot see answerFeedback as
                // null.
                vm.dismissFeedback()
            }
            // The check runs after each answer is counted, so a 21st answer fails the test.
            // Otherwise the loop ends only through a navigation event.
            assertTrue(answered <= 20, "the session did not end after 20 answers")
        }
        // single() demands exactly one event, and the cast fails if that event is not
        // course-complete.
        val done = events.single() as LearningSessionNavigationEvent.NavigateToCourseComplete
        assertEquals(20, done.answeredCount)
        assertEquals(right, done.correctAnswers)
        // right < answered shows that the one wrong answer was counted against the score.
        assertTrue(right < answered)
    }

    @Test
    fun tappingAWordOfAPhraseShowsTheTranslationOfThePhraseItBelongsTo() {
        val vm = LearningSessionViewModel(COURSE, LESSON)
        // No entry ids are given, so the lookup has only the phrase, the word and its index 1. The
        // key joins the phrase and the index with a colon, and the translation returned is the
        // whole phrase's, not that of da.
        vm.onWordClickedInPhrase("Dydh da, Jenifer", "da", emptyList(), 1)
        settle { !vm.uiState.value.isLookupLoading }
        assertEquals("Dydh da, Jenifer:1", vm.uiState.value.selectedWordKey)
        assertEquals(listOf("good day"), vm.uiState.value.dropdownTranslations)
        vm.dismissDropdown()
        assertNull(vm.uiState.value.selectedWordKey)
        // A single word is looked up as itself.
        vm.onWordClickedInPhrase("Ki ha kath", "kath", emptyList(), 2)
        settle { !vm.uiState.value.isLookupLoading }
        assertEquals(listOf("cat"), vm.uiState.value.dropdownTranslations)
        // A linked word of a question lists its entry, whose pattern opens the dictionary search.
        vm.startLearningSession()
        settle { vm.uiState.value.currentQuestion != null }
        val q = vm.uiState.value.currentQuestion!!
        val link = q.links!!.first()
        val text = q.stimulusCornish!!
        // startIndex is a word position: the tapped word is found by splitting the stimulus on
        // spaces and indexing with it.
        vm.onWordClickedInPhrase(text, text.split(" ")[link.startIndex], listOf(link.dictionaryEntryId), link.startIndex)
        settle { !vm.uiState.value.isLookupLoading }
        // The single entry's pattern must appear in the lowercased stimulus, so the pattern itself
        // is lowercase text taken from the question.
        assertTrue(text.lowercase().contains(vm.uiState.value.dropdownEntries.single().cornishPattern))
    }

    private companion object {
        /**
         * These are ids in the stub server's data, and every test here opens them.
         */
        const val COURSE = "kernewek-1"
        const val LESSON = "l1"
    }
}
