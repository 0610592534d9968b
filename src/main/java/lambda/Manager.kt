package lambda

import com.google.gson.annotations.SerializedName

/** A manager of a store, as the supervision tab lists them. */
data class Manager(
    val id: Long = 0,
    val name: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
)
