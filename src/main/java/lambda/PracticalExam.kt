package lambda

import com.google.gson.annotations.SerializedName

/** A collaborator's practical exam waiting for its grade; [date] is ISO (yyyy-MM-dd), so it sorts as text. */
data class PracticalExam(
    val id: Long = 0,
    @SerializedName("user_name") val userName: String? = null,
    @SerializedName("user_image") val userImage: String? = null,
    @SerializedName("manager_id") val managerId: Long = 0,
    @SerializedName("course_name") val courseName: String? = null,
    val date: String? = null,
)
