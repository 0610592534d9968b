package lambda

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.File

/**
 * ProfileViewModel's state: the error to show, loading and refreshing; [filter] and [firstLoad] tell the medals and
 * awards tabs to ask the server rather than use what they loaded before.
 */
data class ProfileUiState(
    val error: Throwable? = null,
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val filter: Boolean = true,
    val firstLoad: Boolean = true,
    val flag5: Boolean = true
)

/** The profile header: the user's name, employee number ([label]) and finished courses ([value]). */
data class UserSummary(val name: String, val label: String, val value: String)

/** An award of the catalogue: [status] 1 = active, [count] the points it gives. */
data class AwardItem(@SerializedName("type_id") val typeId: Int, val name: String, val status: Int, val count: Int)

data class Recognition(val id: Long, @SerializedName("type_id") val typeId: Int, val title: String, val date: String)

/** A recognition shown with the award of its type. */
data class Award(val id: Long, val name: String, val title: String, var rank: Int) {
    companion object {
        /**
         * The rank starts as the award's count. AwardsAdapter hides it whenever it is below 0.
         */
        fun create(item: AwardItem, recognition: Recognition) =
            Award(recognition.id, item.name, recognition.title, item.count)
    }
}

data class AwardsState(
    val id: Long = 0,
    val awards: List<Award> = emptyList(),
    val recognitions: List<Recognition> = emptyList(),
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val profile: UserProfile? = null
)

/** A downloaded recognition to share; null when there is none. */
data class DownloadState(val image: File? = null)

data class FileResponse(val file: String)

/** How many medals of a [kind] the user has: 3 gold, 2 silver, 1 bronze, 0 sleepy, -1 try again. */
data class Medal(val kind: Int, val count: Int)

data class MedalsState(val medals: List<Medal>? = null, val isLoading: Boolean = false, val error: Throwable? = null)

data class HistoryItem(val id: Long, val title: String, val date: String, val score: Int)

data class HistoryPage(val items: List<HistoryItem>, @SerializedName("has_more") val hasMore: Boolean)

/** The first [page] pages of the history, or of the search [query]. */
data class HistoryState(
    val page: Int = 1,
    val query: String = "",
    val items: List<HistoryItem> = emptyList(),
    val hasMore: Boolean = false,
    val isLoading: Boolean = false,
    val error: Throwable? = null
)

/** The signed-in user's profile (also the body that saves it). */
data class UserProfile(
    val id: Long = 0,
    val email: String? = null,
    val phone: String? = null,
    @SerializedName("country_id") val countryId: Int? = null,
    /** The phone code of [countryId] (the server fills it in). */
    @SerializedName("phone_code") val phoneCode: String? = null,
    val name: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    val gender: String? = null,
    @SerializedName("birth_date") val birthDate: String? = null,
    val nui: String? = null,
    val avatar: String? = null,
    val notifications: Boolean? = null
) {
    /**
     * Returns the same value as the gender property.
     */
    fun gender() = gender
}

data class NotificationsRequest(val enabled: Boolean)

data class PhotoRequest(val image: String)

data class PhotoResponse(val url: String)

/** A country of the phone-code picker; its flag is the drawable `flag_<iso code>`. */
class Country(
    private val id: Int,
    @SerializedName("phone_code") private val phoneCode: String?,
    @SerializedName("iso_code") private val isoCode: String?,
    val name: String
) : Parcelable {
    /**
     * The fields are private, so these functions are the only way to read them.
     */
    fun id() = id
    fun phoneCode() = phoneCode
    fun isoCode() = isoCode

    override fun describeContents() = 0

    /**
     * The write order must match the read order in createFromParcel: id, phone code, iso code,
     * then name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(phoneCode)
        parcel.writeString(isoCode)
        parcel.writeString(name)
    }

    /**
     * Android looks up a static field named CREATOR. A companion object named CREATOR is exposed
     * to Java as exactly that field.
     */
    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel) =
            Country(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString().orEmpty())

        override fun newArray(size: Int) = arrayOfNulls<Country>(size)
    }
}
