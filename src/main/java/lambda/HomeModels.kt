package lambda

import com.google.gson.annotations.SerializedName

// The home screen's data, as the backend's main calls (BackendApi, "main" section) send it

/** A programme the user may pick on the home screen. */
data class HomeItem(val id: Long, val name: String, @SerializedName("category_id") val categoryId: Long)

/** A brand of the user: its colour and logo, and the tabs it opens (1 = shown). */
data class SummaryItem(
    val id: Long,
    val name: String,
    val color: String,
    val logo: String?,
    @SerializedName("supervision") val supervision: Int,
    @SerializedName("experience") val experience: Int
)

/**
 * The home summary: the user's name, the selected brand id, their brands and their programmes.
 */
data class SummaryResponse(
    val name: String,
    @SerializedName("brand_id") val brandId: Long,
    val brands: List<SummaryItem>,
    val programs: List<HomeItem>
)

/**
 * Request body naming the brand to select.
 */
data class BrandRequest(@SerializedName("brand_id") val brandId: Long)

/**
 * Gson reads these by constant name.
 */
enum class CourseStatus { NEW, IN_PROGRESS, COMPLETED, EXPIRED }

/** A lesson or the exam of a course; [type] is a CourseContentType name. */
data class CourseContentItem(val id: Long, val name: String, val type: String)

/** [content] is null until the user starts the course. */
data class Course(
    val id: Long,
    val name: String,
    val status: CourseStatus,
    @SerializedName("program_id") val programId: Long,
    val content: List<CourseContentItem>?
)

/** A section of a programme: [position] is the index of its first course. */
data class ProgramHeader(val title: String, val position: Int, val selected: Boolean = false)

/**
 * A programme with its courses and section headers.
 */
data class ProgramResponse(
    val id: Long,
    val name: String,
    @SerializedName("category_id") val categoryId: Long,
    @SerializedName("employee_id") val employeeId: Long,
    val courses: List<Course>,
    val headers: List<ProgramHeader>
)

/**
 * Request body carrying the token.
 */
data class FcmTokenRequest(val token: String)
