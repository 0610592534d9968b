package lambda

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {
    private val server = signIn()

    @Test
    fun finishingLessonsCountsThemAndLeadsToTheExam() = runBlocking {
        val first = ContentRepository.completeLesson(101)
        assertEquals("2 0 102", "${first.total} ${first.completed} ${first.nextContentId}")
        val last = ContentRepository.completeLesson(102)
        assertEquals(1, last.completed)
        assertNull(last.nextContentId)
        assertEquals(201L, last.examId)
    }

    @Test
    fun aReviewNeedsATakenExamAndShowsTheLastAnswers() = runBlocking {
        val missing = runCatching { ContentRepository.examReview(201) }.exceptionOrNull() as AppError
        assertEquals(3101, missing.code)
        ContentRepository.submitExam(201, listOf(ExamAnswer(11, listOf(111))), ExamResult(50, 80, false, 1, 2))
        val review = ContentRepository.examReview(201)
        assertEquals(listOf(111L), review.answers!!.single().optionIds)
        assertEquals(50, review.score)
    }

    @Test
    fun aChecklistIsStoredOnlyWithEveryAnswer() = runBlocking {
        val questions = ContentRepository.checklistQuestions("gem", 1)
        assertEquals(listOf("check", "text", "nps"), questions.map { it.type })
        val partial = ChecklistAnswersRequest(1, null, listOf(ChecklistAnswer(1, "yes")))
        assertEquals(-1, (runCatching { ContentRepository.submitChecklist("gem", 1, partial) }.exceptionOrNull() as AppError).code)
        ContentRepository.submitChecklist("gem", 1, ChecklistAnswersRequest(1, null,
            listOf(ChecklistAnswer(1, "yes"), ChecklistAnswer(2, "Shoes"), ChecklistAnswer(3, "9"))))
        val sent = server.state.all("checklist_answers").single()
        assertEquals(listOf("gem", 1L, 100.0), listOf(sent["kind"].asString, sent["store"].asLong, sent["score"].asDouble))
    }
}
