/*
 * Gson model of one textual box, mapping snake_case JSON keys to fields. Every field is nullable,
 * so an absent key stays null.
 */
package lambda

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TextualBoxResponse(
    @Expose
    @SerializedName("subtitle")
    val subtitle: String?,
    @Expose
    @SerializedName("slide_index")
    val slideIndex: Int?,
    @Expose
    @SerializedName("description")
    val description: String?,
    @Expose
    @SerializedName("title")
    val title: String?,
    @Expose
    @SerializedName("textual_box_id")
    val textualBoxId: Long?,
)
