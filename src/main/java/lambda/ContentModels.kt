package lambda

import com.google.gson.annotations.SerializedName

/** A course's exam with the course and brand it belongs to. */
data class CourseExamResponse(
    @SerializedName("course_id") val courseId: Long = 0,
    @SerializedName("course_title") val courseTitle: String? = null,
    @SerializedName("course_logo") val courseLogo: String? = null,
    @SerializedName("brand_id") val brandId: Long = 0,
    @SerializedName("brand_name") val brandName: String? = null,
    @SerializedName("brand_color") val brandColor: String? = null,
    val exam: Exam? = null,
    /** Review only: the answers of the user's last try and its outcome. */
    val answers: List<ExamAnswer>? = null,
    val score: Int = 0,
    val passed: Boolean = false
)

/**
 * The score and passed are the app's own result for the answers given.
 */
data class ExamResultRequest(val answers: List<ExamAnswer>, val score: Int, val passed: Boolean)

/**
 * Every parameter has a default, so Gson keeps those defaults for fields missing from the JSON.
 */
data class LessonResponse(
    val id: Long = 0,
    @SerializedName("course_id") val courseId: Long = 0,
    val title: String? = null,
    @SerializedName("brand_color") val brandColor: String? = null,
    val boxes: List<TextualBoxResponse>? = null
)

/** The course's lessons after one is finished: how many, how many done before it, what comes next. */
data class LessonProgressResponse(
    val total: Int = 0,
    val completed: Int = 0,
    @SerializedName("next_content_id") val nextContentId: Long? = null,
    @SerializedName("exam_id") val examId: Long = 0,
    @SerializedName("brand_color") val brandColor: String? = null
)

/** One question of a checklist; [type] is "check" (yes/no), "text" (fill-in) or "nps" (0..scale). */
data class ChecklistQuestion(
    val id: Long = 0,
    val type: String? = null,
    val title: String? = null,
    val scale: Int = 10
)

/**
 * The value is "yes" or "no", the trimmed text, or the NPS number as text.
 */
data class ChecklistAnswer(@SerializedName("item_id") val itemId: Long, val value: String)

/**
 * The manager is null for GEM checklists.
 */
data class ChecklistAnswersRequest(val store: Long, val manager: Long?, val answers: List<ChecklistAnswer>)
