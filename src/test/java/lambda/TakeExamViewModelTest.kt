package lambda

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TakeExamViewModelTest {

    /** Course 1's exam (pass mark 80%): one answer per question, scored when going past the last one. */
    @Test
    fun singleChoiceKeepsTheLastOptionAndMultipleChoiceNeedsExactlyTheRightOnes() {
        signIn()
        val viewModel = TakeExamViewModel()
        viewModel.onEvent(ExamEvent.LoadCourse(1))
        // Events sent before the course has loaded would act on an empty session.
        await { viewModel.session.value.isReady }
        // Question 1 (single): 112 then 111, so 111 counts (right); question 2 (multiple): one wrong option too.
        for ((part, options) in listOf(11L to listOf(112L, 111L), 21L to listOf(211L, 212L, 213L))) {
            viewModel.onEvent(ExamEvent.Next)
            viewModel.onEvent(ExamEvent.SetSlideBox(SlideBoxData(part, options.map { ExamAnswer.ExamOption(it) })))
        }
        viewModel.onEvent(ExamEvent.Next)
        await { viewModel.session.value.isFinished }
        // One of two questions right gives 50, below the pass mark of 80, so the exam is failed.
        assertEquals(ExamResult(50, 80, false, 1, 2), viewModel.state.value.examResult)
        // Only the last option chosen for the single-choice question is kept.
        assertEquals(listOf(111L), viewModel.state.value.answers.first { it.first == 11L }.second.options.map { it.id })
    }
}
