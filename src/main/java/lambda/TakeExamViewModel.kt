/*
 * Exam state lives in two flows. The session holds the questions, page index, brand colour,
 * readiness, error and finished flag, and it drives paging. The UI state holds the exam, the
 * course header and the answers, keyed by each question's first part id. The screen sends its
 * events through onEvent, and LoadCourse must come first: paging, answers and scoring all read
 * what it loads. busy is true while the load or the submission runs.
 */
package lambda

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A course's exam: loads it, moves between its pages (0 is the header, page N question N - 1),
 * keeps one answer per question and, past the last question, scores the answers against the
 * pass mark and stores the result on the backend.
 */
class TakeExamViewModel : ViewModel() {
    private val _session = MutableStateFlow(ExamSession())
    val session: StateFlow<ExamSession> = _session
    private val _state = MutableStateFlow(ExamUiState())
    val state: StateFlow<ExamUiState> = _state
    private val _brandId = MutableStateFlow(0L)
    val brandId: StateFlow<Long> = _brandId
    var brandName = ""
        private set
    private val _busy = MutableStateFlow(false)
    val busy: Flow<Boolean> = _busy

    /**
     * Paging is bounded by the question count. With 3 questions, Back stops at index 0 and Next
     * goes up to index 3; Next on index 3 scores and submits instead. With no questions loaded,
     * the first Next already finishes.
     */
    fun onEvent(event: ExamEvent) {
        val session = _session.value
        when (event) {
            is ExamEvent.LoadCourse -> load(event.courseId)
            ExamEvent.RequestNext -> _session.value = session.copy(isReady = false)
            ExamEvent.Back -> if (session.index > 0) _session.value = session.copy(index = session.index - 1, error = null)
            ExamEvent.Next ->
                if (session.index < (session.questions?.size ?: 0)) _session.value = session.copy(index = session.index + 1, error = null)
                else finish()
            is ExamEvent.SetSlideBox -> setAnswer(event.box)
        }
    }

    private fun load(courseId: Long) = viewModelScope.launch {
        _busy.value = true
        try {
            val course = ContentRepository.courseExam(courseId)
            brandName = course.brandName.orEmpty()
            _state.value = ExamUiState(course.exam ?: Exam(), course.courseLogo, course.courseTitle, courseId)
            _brandId.value = course.brandId
            _session.value = ExamSession(questions = course.exam?.questions,
                brandColor = course.brandColor ?: SessionStore.DEFAULT_BRAND_COLOR, isReady = true)
        } catch (e: Exception) {
            // On failure the earlier session is kept but marked not ready and given the error,
            // while the UI state and brand stay as they were.
            _session.value = _session.value.copy(error = e, isReady = false)
        } finally {
            _busy.value = false
        }
    }

    /** The answer of the question shown; a single-choice question keeps the option chosen last. */
    private fun setAnswer(box: SlideBoxData?) {
        // Page index - 1 is the question shown. On the header page (index 0), getOrNull gives null
        // and the box is ignored.
        val question = _session.value.run { questions?.getOrNull(index - 1) } ?: return
        val key = question.parts?.firstOrNull()?.id ?: return
        // Any earlier answer under the same key is dropped first, so each question keeps at most
        // one answer; a null or empty box just clears it.
        val answers = _state.value.answers.filter { it.first != key }.toMutableList()
        if (box != null && box.options.isNotEmpty())
            answers += key to box.copy(options = if (question.multiple) box.options else box.options.takeLast(1))
        _state.value = _state.value.copy(answers = answers)
    }

    /** A question is right when the options chosen are exactly its correct ones. */
    private fun isRight(question: ExamQuestion): Boolean {
        val parts = question.parts.orEmpty()
        val chosen = _state.value.answers.firstOrNull { it.first == parts.firstOrNull()?.id }
            ?.second?.options?.map { it.id }?.toSet() ?: return false
        // Both sides are sets of option ids, so order does not matter: choosing 212 then 211
        // matches correct options {211, 212}, but 211 alone does not.
        return chosen == parts.flatMap { it.options.orEmpty() }.filter { it.isCorrect }.map { it.id }.toSet()
    }

    private fun finish() = viewModelScope.launch {
        val state = _state.value
        val questions = state.exam.questions.orEmpty()
        val correct = questions.count(::isRight)
        // This is a whole percentage rounded down: 2 right of 3 gives 200 / 3 = 66. An exam with
        // no questions scores 0.
        val score = if (questions.isEmpty()) 0 else correct * 100 / questions.size
        // The pass mark is rounded to the nearest whole number, so 79.5 becomes 80; the exam
        // passes when the score reaches it.
        val approval = state.exam.approval.roundToInt()
        val result = ExamResult(score, approval, score >= approval, correct, questions.size)
        _busy.value = true
        try {
            ContentRepository.submitExam(state.exam.id,
                state.answers.map { (part, box) -> ExamAnswer(part, box.options.map { it.id }) }, result)
            // The result reaches the UI state only after the submission succeeds. On failure, the
            // session carries the error and stays unfinished.
            _state.value = state.copy(examResult = result)
            _session.value = _session.value.copy(isFinished = true, error = null)
        } catch (e: Exception) {
            _session.value = _session.value.copy(error = e)
        } finally {
            _busy.value = false
        }
    }
}
