/*
 * Holds one brand record that Gson fills from JSON keys such as brand_id and theme_color, and
 * exposes the private snake_case fields through read-only camelCase properties.
 */
package lambda

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BrandResponse(
    @Expose
    @SerializedName("brand_id")
    private val brand_id: Long,

    @Expose
    @SerializedName("brand_name")
    private val brand_name: String?,

    @Expose
    @SerializedName("theme_color")
    private val theme_color: String?,

    @Expose
    @SerializedName("brand_logo")
    private val brand_logo: String?) {

    val brandId: Long
        get() = brand_id

    val brandLogo: String?
        get() = brand_logo

    val brandName: String?
        get() = brand_name

    val themeColor: String?
        get() = theme_color
}
