package lambda

/** The content area's backend calls: lessons, exams and their results, checklist questions and answers. */
object ContentRepository {
    suspend fun courseExam(courseId: Long) = callBackend { courseExam(courseId) }

    /**
     * The request carries the answers plus only the score and pass flag of [result]; its approval,
     * correct and total are not sent.
     */
    suspend fun submitExam(examId: Long, answers: List<ExamAnswer>, result: ExamResult) =
        callBackend { submitExam(examId, ExamResultRequest(answers, result.score, result.passed)) }

    suspend fun examReview(examId: Long) = callBackend { examReview(examId) }

    suspend fun lesson(id: Long) = callBackend { lesson(id) }

    suspend fun completeLesson(id: Long) = callBackend { completeLesson(id) }

    /** [kind]: "gem" or "supervision". */
    suspend fun checklistQuestions(kind: String, checklistId: Long) =
        callBackend { checklistQuestions(kind, checklistId) }

    /**
     * [kind] is passed on as given, the same as in checklistQuestions.
     */
    suspend fun submitChecklist(kind: String, checklistId: Long, request: ChecklistAnswersRequest) =
        callBackend { submitChecklist(kind, checklistId, request) }
}
