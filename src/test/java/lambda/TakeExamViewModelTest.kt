package lambda

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TakeExamViewModelTest {
    private val server = signIn()
    private val viewModel = TakeExamViewModel()

    private fun option(id: Long) = ExamAnswer.ExamOption(id)

    /** Answers the two questions of course 1's exam (pass mark 80%) and goes past the last one. */
    private fun take(first: List<Long>, second: List<Long>): ExamResult {
        viewModel.onEvent(ExamEvent.LoadCourse(1))
        await { viewModel.session.value.isReady }
        viewModel.onEvent(ExamEvent.Next)
        viewModel.onEvent(ExamEvent.SetSlideBox(SlideBoxData(11, first.map(::option))))
        viewModel.onEvent(ExamEvent.Next)
        viewModel.onEvent(ExamEvent.SetSlideBox(SlideBoxData(21, second.map(::option))))
        viewModel.onEvent(ExamEvent.Next)
        await { viewModel.session.value.isFinished }
        return viewModel.state.value.examResult!!
    }

    @Test
    fun rightAnswersPassAndTheResultIsStored() {
        assertEquals(ExamResult(100, 80, true, 2, 2), take(listOf(111), listOf(212, 211)))
        assertEquals(100, server.state.all("exam_results").single()["score"].asInt)
    }

    @Test
    fun singleChoiceKeepsTheLastOptionAndMultipleChoiceNeedsExactlyTheRightOnes() {
        // Question 1 (single): 112 then 111, so 111 counts (right); question 2 (multiple): one wrong option too.
        val result = take(listOf(112, 111), listOf(211, 212, 213))
        assertEquals(ExamResult(50, 80, false, 1, 2), result)
        assertTrue(viewModel.state.value.answers.first { it.first == 11L }.second.options == listOf(option(111)))
    }
}
