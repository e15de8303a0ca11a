/*
 * Exercises the class and challenge features by calling the app's loaders and view models directly
 * against the stub backend, switching users with actAs between steps. Each test makes fresh users,
 * so lookups such as single() on one user's pending challenges see only that test's data. The
 * loaders write into MutableState holders, which the tests then read. Services are built anew
 * after every user switch because the HTTP client carries only the current user's token.
 * playFlashcards plays a whole flashcard turn for either side of a challenge.
 */
package com.belnenia.braroria.classes

import androidx.compose.runtime.mutableStateOf
import com.belnenia.braroria.challenges.GlobalChallengeDetailState
import com.belnenia.braroria.challenges.acceptGlobalChallenge
import com.belnenia.braroria.challenges.createChallengeAndNavigateBack
import com.belnenia.braroria.challenges.declineGlobalChallenge
import com.belnenia.braroria.challenges.loadGlobalChallengeDetail
import com.belnenia.braroria.classes.ClassTestSupport.CLASS_ID
import com.belnenia.braroria.classes.ClassTestSupport.actAs
import com.belnenia.braroria.classes.ClassTestSupport.newClassmate
import com.belnenia.braroria.classes.ClassTestSupport.newUser
import com.belnenia.braroria.community.CommunityViewModel
import com.belnenia.braroria.components.ChallengeGameType
import com.belnenia.braroria.model.CreateChallengeRequestData
import com.belnenia.braroria.model.FriendStatus
import com.belnenia.braroria.model.GrammarExerciseSubmitRequest
import com.belnenia.braroria.model.SubmitAnswerRequest
import com.belnenia.braroria.network.ClassApiService
import com.belnenia.braroria.network.GlobalChallengeApiService
import com.belnenia.braroria.network.GrammarApiService
import com.belnenia.braroria.network.HttpClientFactory
import com.belnenia.braroria.network.InAppNotificationApiService
import com.belnenia.braroria.network.PeerChallengeApiService
import com.belnenia.braroria.network.SERVER_URL
import com.belnenia.braroria.presentation.FlashcardViewModel
import com.belnenia.braroria.presentation.HangmanViewModel
import kotlinx.coroutines.runBlocking
import model.game.MiniGameDifficulty
import network.FriendApiService
import network.LearningSessionApiService
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** One test per job of classes and challenges, through the app's own loaders and the stand-in. */
class ClassJobsTest {
    /**
     * Starts the backend and the test Main dispatcher once for the whole class. JvmStatic is
     * needed because JUnit 5 calls BeforeAll on a static method.
     */
    companion object {
        @JvmStatic
        @BeforeAll
        fun setUp() = ClassTestSupport.start()
    }

    @Test
    fun `a joined class shows its members, assignments and leaderboard`() {
        // newClassmate leaves the last user it made acting, so the detail is loaded as ana, who
        // must see ben as well as herself.
        val ben = newClassmate()
        val ana = newClassmate()
        val state = mutableStateOf(ClassDetailState())
        runBlocking { loadClassDetail(ClassApiService(), CLASS_ID, state) }
        val s = state.value
        assertNull(s.error)
        assertTrue(s.classData!!.name.isNotBlank())
        assertTrue(s.members.any { it.userId == ben.id } && s.members.any { it.userId == ana.id })
        assertTrue(s.assignments.isNotEmpty())
        assertTrue(s.leaderboard!!.entries.any { it.userId == ana.id })
    }

    @Test
    fun `a classmate is sent a friend request`() {
        val ben = newClassmate()
        newClassmate()
        val state = mutableStateOf(ClassDetailState())
        val message = mutableStateOf<String?>(null)
        runBlocking { loadClassDetail(ClassApiService(), CLASS_ID, state) }
        // The member is selected by copying state, as the members list would do.
        // isSendingFriendRequest starts true so the test can see sendFriendRequest clear it.
        state.value = state.value.copy(selectedMember = state.value.members.first { it.userId == ben.id }, isSendingFriendRequest = true)
        runBlocking { sendFriendRequest(FriendApiService(), state, message) }
        assertEquals(FriendStatus.PENDING, state.value.friendRequestStatus)
        assertEquals(false, state.value.isSendingFriendRequest)
        // Switching to ben and building a new FriendApiService reads ben's own pending list, which
        // holds the one request just sent.
        actAs(ben)
        assertEquals(1, runBlocking { FriendApiService().getPendingRequests() }.friends.size)
    }

    @Test
    fun `someone outside the class is invited by email, a member cannot be`() {
        val carl = newUser()
        val ben = newClassmate()
        newClassmate()
        // Starts as if the dialog were open and an invite were in flight, so each call's effect on
        // both flags shows.
        val state = mutableStateOf(ClassDetailState(showInviteDialog = true, isInviting = true))
        val message = mutableStateOf<String?>(null)
        // Ben is already a member, so the dialog stays open for another try, but the busy flag is
        // still cleared.
        runBlocking { inviteToClassAndNotify(ClassApiService(), CLASS_ID, ben.email, state, message) }
        assertTrue(state.value.showInviteDialog)
        assertEquals(false, state.value.isInviting)
        // Carl is outside the class, so the invite goes through, the success message is set and
        // the dialog closes.
        runBlocking { inviteToClassAndNotify(ClassApiService(), CLASS_ID, carl.email, state, message) }
        assertEquals("Invitation sent!", message.value)
        assertEquals(false, state.value.showInviteDialog)
        actAs(carl)
        assertEquals(1, runBlocking { ClassApiService().getPendingInvitations() }.size)
    }

    @Test
    fun `a classmate is challenged from the members list`() {
        val ben = newClassmate()
        newClassmate()
        val state = mutableStateOf(ClassDetailState())
        val message = mutableStateOf<String?>(null)
        runBlocking { loadClassDetail(ClassApiService(), CLASS_ID, state) }
        val member = state.value.members.first { it.userId == ben.id }
        state.value = state.value.copy(selectedMember = member)
        // Sent by the acting classmate to the selected member. On success selectedMember is
        // cleared and the message names the member.
        runBlocking { createClassChallenge(GlobalChallengeApiService(), ChallengeGameType.HANGMAN, MiniGameDifficulty.EASY, state, message) }
        assertEquals("Challenge sent to ${member.displayName}!", message.value)
        assertNull(state.value.selectedMember)
        actAs(ben)
        val challenge = runBlocking { GlobalChallengeApiService().getPendingChallenges() }.challenges.single()
        assertEquals("HANGMAN", challenge.gameType)
        // Accepted, its game opens at the challenge's difficulty (EASY allows 8 wrong guesses), not the game's own MEDIUM.
        runBlocking { acceptGlobalChallenge(GlobalChallengeApiService(), challenge.id, mutableStateOf(GlobalChallengeDetailState())) }
        // Building the view model with the global challenge id ties the game to that challenge;
        // until then waits for the state to report it is initialised.
        val game = HangmanViewModel(globalChallengeId = challenge.id).apply { loadSession() }
        assertEquals(8, ClassTestSupport.until(game.uiState) { it.isInitialized }.maxWrongGuesses)
    }

    @Test
    fun `a class challenge is listed in its class, not with the head-to-head ones`() {
        val ben = newClassmate()
        newClassmate()
        // Both challenges are made by the acting classmate against ben: one through the class
        // endpoint and one head-to-head.
        val inClass = runBlocking { PeerChallengeApiService().createChallenge(CLASS_ID, CreateChallengeRequestData(ben.id, "HANGMAN", "EASY")) }.id
        val headToHead = runBlocking { GlobalChallengeApiService().createChallenge(ben.id, "HANGMAN", "EASY") }.id
        actAs(ben)
        val hub = CommunityViewModel().apply { loadChallenges() }
        // The community hub's pending list must hold only the head-to-head challenge, even though
        // ben has two pending.
        assertEquals(listOf(headToHead), ClassTestSupport.until(hub.pendingChallenges) { it.isNotEmpty() }.map { it.id })
        val classState = mutableStateOf(ClassDetailState())
        runBlocking { loadClassChallenges(PeerChallengeApiService(), CLASS_ID, classState) }
        // The class's own list holds only the class challenge.
        assertEquals(listOf(inClass), classState.value.challenges.map { it.id })
    }

    @Test
    fun `a head-to-head challenge is accepted, both play, the results show, a rematch is declined`() {
        // Plain users with no class, so everything here goes through the head-to-head endpoints.
        val ana = newUser()
        val ben = newUser()
        actAs(ana)
        val id = runBlocking { GlobalChallengeApiService().createChallenge(ben.id, "FLASHCARD_SPRINT", "EASY") }.id

        actAs(ben)
        val state = mutableStateOf(GlobalChallengeDetailState())
        runBlocking { loadGlobalChallengeDetail(GlobalChallengeApiService(), id, state) }
        assertEquals("PENDING", state.value.challenge!!.status)
        runBlocking { acceptGlobalChallenge(GlobalChallengeApiService(), id, state) }
        assertEquals("ACTIVE", state.value.challenge!!.status)
        // Ben knows both cards, so both of his answers are correct; done waits until his score has
        // reached the server.
        playFlashcards(FlashcardViewModel(cardCount = 2, globalChallengeId = id), known = true) {
            GlobalChallengeApiService().getChallenge(id).challengedScore != null
        }
        actAs(ana)
        // Ana marks both cards unknown. The challenge completes only once both sides have a score,
        // which is what done waits for.
        playFlashcards(FlashcardViewModel(cardCount = 2, globalChallengeId = id), known = false) {
            GlobalChallengeApiService().getChallenge(id).status == "COMPLETED"
        }

        actAs(ben)
        runBlocking { loadGlobalChallengeDetail(GlobalChallengeApiService(), id, state) }
        val results = assertNotNull(state.value.results)
        // Two correct answers against none make ben the winner, and both of his answers are
        // counted in the results.
        assertEquals(ben.id, results.winnerId)
        assertEquals(2, results.challengedAnswers!!.summary.correctCount)
        var back = false
        // The rematch is created against ana from ben's side, and the back callback must run on
        // success.
        runBlocking { createChallengeAndNavigateBack(GlobalChallengeApiService(), ana.id, state.value.challenge!!, { back = true }) }
        assertTrue(back)

        actAs(ana)
        val rematch = runBlocking { GlobalChallengeApiService().getPendingChallenges() }.challenges.single()
        back = false
        // Declining also navigates back, and the server then reports the rematch as DECLINED.
        runBlocking { declineGlobalChallenge(GlobalChallengeApiService(), rematch.id, { back = true }, mutableStateOf(GlobalChallengeDetailState())) }
        assertTrue(back)
        assertEquals("DECLINED", runBlocking { GlobalChallengeApiService().getChallenge(rematch.id) }.status)
    }

    @Test
    fun `a class challenge is created and opened, accepted, played by both, and its results show`() {
        val ben = newClassmate()
        val ana = newClassmate()
        val classState = mutableStateOf(ClassDetailState())
        var opened: String? = null
        runBlocking {
            // The new challenge's id comes back through the open callback, and the class state
            // must then list it.
            createChallengeAndOpen(PeerChallengeApiService(), CLASS_ID, ben.id, "FLASHCARD_SPRINT", "EASY", { opened = it }, classState, mutableStateOf(true))
        }
        val id = assertNotNull(opened)
        assertTrue(classState.value.challenges.any { it.id == id })

        actAs(ben)
        val state = mutableStateOf(PeerChallengeDetailState())
        runBlocking { loadPeerChallengeWithResults(PeerChallengeApiService(), id, state) }
        assertEquals("PENDING", state.value.challenge!!.status)
        runBlocking { acceptPeerChallenge(PeerChallengeApiService(), id, state) }
        assertEquals("ACTIVE", state.value.challenge!!.status)
        // Ben misses both cards here and ana knows both later, so ana wins this one.
        playFlashcards(FlashcardViewModel(cardCount = 2, challengeId = id), known = false) {
            PeerChallengeApiService().getChallenge(id).challengedScore != null
        }
        actAs(ana)
        // A class challenge's notices carry no action, which the inbox would take as a global challenge's.
        assertTrue(runBlocking { InAppNotificationApiService().getNotifications() }.notifications.all { it.actionType == null })
        playFlashcards(FlashcardViewModel(cardCount = 2, challengeId = id), known = true) {
            PeerChallengeApiService().getChallenge(id).status == "COMPLETED"
        }

        runBlocking { loadPeerChallengeWithResults(PeerChallengeApiService(), id, state) }
        assertEquals(ana.id, state.value.results!!.winnerId)
        var back = false
        // The rematch goes to ben. It is found afterwards as the PENDING entry in the class list,
        // since the first challenge is now COMPLETED.
        runBlocking { createPeerChallengeAndNavigateBack(PeerChallengeApiService(), state.value.challenge!!, ben.id, { back = true }) }
        assertTrue(back)
        runBlocking { loadClassChallenges(PeerChallengeApiService(), CLASS_ID, classState) }
        val rematch = classState.value.challenges.first { it.status == "PENDING" }

        actAs(ben)
        back = false
        // declinePeerChallenge is an extension on the detail state holder and takes the back
        // callback last.
        runBlocking { mutableStateOf(PeerChallengeDetailState()).declinePeerChallenge(PeerChallengeApiService(), rematch.id) { back = true } }
        assertTrue(back)
    }

    @Test
    fun `an assignment shows my progress, and doing its lesson and grammar items moves them on`() {
        newClassmate()
        // The newest classmate is acting, and the test reads the first assignment of the class.
        val assignment = runBlocking { ClassApiService().getClassAssignments(CLASS_ID) }.first()
        var state = AssignmentDetailState()
        // loadAssignmentDetail reports through a callback rather than a state holder, so each
        // call's value replaces state.
        runBlocking { loadAssignmentDetail(ClassApiService(), assignment.id) { state = it } }
        assertNull(state.error)
        val progress = assertNotNull(state.progress)
        assertEquals(assignment.title, progress.assignment.title)
        // The assignment holds one item of each kind, in this order, and a new member has started
        // none of them.
        assertEquals(listOf("LESSON", "MINI_GAME", "GRAMMAR_EXERCISE", "VERB_CONJUGATION", "DAILY_CHALLENGE", "COURSE"),
            progress.items.map { it.item.itemType })
        assertTrue(progress.items.all { it.submission?.status == "NOT_STARTED" })
        val item = progress.items.first { it.item.itemType == "LESSON" }
        val rule = progress.items.first { it.item.itemType == "GRAMMAR_EXERCISE" }.item.referenceId!!

        // The item opens a learning session on its lesson (see AssignmentItemRoutingTest); one answer there.
        runBlocking {
            val sessions = LearningSessionApiService()
            // resolvedCourseId is passed for both the question and the answer, so the session and
            // the submission land on the item's course.
            val question = sessions.getNextQuestion(item.item.resolvedCourseId, item.item.referenceId).question!!
            sessions.submitAnswer(SubmitAnswerRequest(question.learnableItemId, question.questionType, true, courseId = item.item.resolvedCourseId))
            // The grammar item opens its rule (see AssignmentItemRoutingTest); one exercise answered there.
            val exercise = GrammarApiService().getGrammarRuleDetail(rule).exercises.first()
            // The answer given is not meant to be right: any submitted exercise answer is enough
            // to start the item.
            GrammarApiService().submitExerciseAnswer(GrammarExerciseSubmitRequest(exercise.id, rule, "?"))
            loadAssignmentDetail(ClassApiService(), assignment.id) { state = it }
        }
        // Both items have moved from NOT_STARTED to IN_PROGRESS; one answer does not complete
        // either of them.
        assertEquals(listOf("IN_PROGRESS", "IN_PROGRESS"), state.progress!!.items.filter { it.item.itemType in setOf("LESSON", "GRAMMAR_EXERCISE") }
            .map { it.submission?.status })
    }

    @Test
    fun `a live session is answered right and wrong, and the leaderboard counts the points`() {
        val ana = newClassmate()
        val state = mutableStateOf(LiveSessionState())
        // A session id unique to this run, so answers from other tests cannot add to its
        // leaderboard.
        val sessionId = "live-${System.nanoTime()}"
        val client = HttpClientFactory.getInstance()
        runBlocking { loadLiveSession(client, SERVER_URL, sessionId, state) }
        showNextLiveQuestion(state)
        val first = state.value.currentQuestion!!
        // Setting the remaining time to the full limit means no time has passed, which earns the
        // full 1000 points.
        state.value = state.value.copy(timeRemaining = first.timeLimitSeconds)
        runBlocking { submitLiveSessionAnswer(client, SERVER_URL, sessionId, first, state, first.correctAnswer) }
        assertEquals(AnswerFeedback(true, first.correctAnswer, 1000), state.value.answerFeedback)

        showNextLiveQuestion(state)
        val second = state.value.currentQuestion!!
        // Any option other than the right one scores 0; it counts as answered but not as correct.
        val wrong = second.options.first { it != second.correctAnswer }
        runBlocking { submitLiveSessionAnswer(client, SERVER_URL, sessionId, second, state, wrong) }
        assertEquals(AnswerFeedback(false, second.correctAnswer, 0), state.value.answerFeedback)
        assertEquals(2, state.value.questionsAnswered)
        assertEquals(1, state.value.correctAnswers)

        // Reloading the session fetches the leaderboard, where ana's total is the 1000 points from
        // her one right answer.
        runBlocking { loadLiveSession(client, SERVER_URL, sessionId, state) }
        assertEquals(1000, state.value.leaderboard.single { it.userId == ana.id }.points)
    }

    /** Plays a flashcard challenge turn, every card known or not, until [done] holds at the stand-in. */
    private fun playFlashcards(vm: FlashcardViewModel, known: Boolean, done: suspend () -> Boolean) {
        vm.loadSession()
        // For each of the two cards, waits until card i is shown and the previous answer is no
        // longer being processed, so a mark never hits the wrong card.
        repeat(2) { i ->
            ClassTestSupport.until(vm.uiState) { it.currentQuestionIndex == i && it.currentQuestion != null && !it.isProcessingResponse }
            // The card is flipped before it is marked, as a player would do.
            vm.flipCard()
            if (known) vm.markKnown() else vm.markUnknown()
            // Moves the test Main clock on, so work the view model delays after an answer can run.
            ClassTestSupport.elapse(500)
        }
        // done runs inside the predicate through runBlocking, so the loop also waits for the
        // server to record the result, not just for the local state.
        ClassTestSupport.until(vm.uiState) { it.isComplete && !it.isSubmittingResult && runBlocking { done() } }
    }
}
