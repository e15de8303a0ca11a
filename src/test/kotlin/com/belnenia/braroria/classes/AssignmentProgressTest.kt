/*
 * Renders AssignmentDetailScreen for the class's first assignment and checks its progress line,
 * item count and due date. The expected strings are worked out before setContent from the same
 * ClassApiService the screen uses, so the screen has to show exactly what the service returns.
 */
package com.belnenia.braroria.classes

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.runComposeUiTest
import com.belnenia.braroria.classes.ClassTestSupport.CLASS_ID
import com.belnenia.braroria.classes.ClassTestSupport.newClassmate
import com.belnenia.braroria.network.ClassApiService
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.BeforeAll
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.test.Test

/** The assignment screen's progress and due-date rules, on an assignment served by the stand-in. */
class AssignmentProgressTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun setUp() = ClassTestSupport.start()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun `progress counts completed items over all items, and the due date reads on a 12-hour clock`() = runComposeUiTest {
        // Joins the class first, so the assignment and its progress are fetched as a member.
        newClassmate()
        val service = ClassApiService()
        val assignment = runBlocking { service.getClassAssignments(CLASS_ID) }.first()
        val progress = runBlocking { service.getMyAssignmentProgress(assignment.id) }
        val completed = progress.items.count { it.submission?.status == "COMPLETED" }
        // Formats in the system zone with an English locale, giving a 12-hour clock with an AM/PM
        // marker; the screen is expected to use the same zone.
        val due = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)
            .format(Instant.ofEpochMilli(assignment.dueAt).atZone(ZoneId.systemDefault()))
        setContent { AssignmentDetailScreen(assignmentId = assignment.id, classApiService = service) }
        // The screen loads on its own, so this waits up to ten seconds for the progress text. The
        // checks after it then require exactly one matching node each.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("$completed / ${progress.items.size} completed")).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(hasText("Items (${progress.items.size})")).fetchSemanticsNodes().single()
        onAllNodes(hasText("Due: $due")).fetchSemanticsNodes().single()
    }
}
