package lambda

/** The exam's navigation state: the page shown (0 is the header), the questions and the outcome. */
data class ExamSession(
    var index: Int = 0,
    val questions: List<ExamQuestion>? = null,
    val brandColor: String = SessionStore.DEFAULT_BRAND_COLOR,
    val error: Throwable? = null,
    val isReady: Boolean = false,
    val isFinished: Boolean = false
)

/**
 * Pairs, not a map, so nothing here stops two entries for the same question id.
 */
data class ExamUiState(
    val exam: Exam = Exam(),
    val courseLogo: String? = null,
    val courseTitle: String? = null,
    val courseId: Long = -1,
    val examResult: ExamResult? = null,
    /** The answers kept per question, by the id of the question's first part. */
    val answers: List<Pair<Long, SlideBoxData>> = emptyList()
)

sealed class ExamEvent {
    data class LoadCourse(val courseId: Long) : ExamEvent()
    /** The slides are on screen: navigation may move the pager from now on. */
    object RequestNext : ExamEvent()
    object Back : ExamEvent()
    object Next : ExamEvent()
    data class SetSlideBox(val box: SlideBoxData?) : ExamEvent()
}
