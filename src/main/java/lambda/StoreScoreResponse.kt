/*
 * Gson response model holding the store's nullable average score.
 */
package lambda

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StoreScoreResponse(
    @Expose
    @SerializedName("store_average")
    var store_average: Int?,
)
