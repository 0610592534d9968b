package lambda

import com.google.gson.annotations.SerializedName

// Bodies and replies of the backend's access calls (BackendApi, "access" section)

/** [user] is an e-mail or a phone number. */
data class LoginRequest(val user: String, val password: String)

/**
 * Gson fills the fields by JSON name, so user_id needs its SerializedName.
 */
data class LoginResponse(val token: String, @SerializedName("user_id") val userId: Long)

/** Asks for a 4-digit code sent to [user]: a login type for a known user, or the register fields. */
data class CodeRequest(
    val user: String,
    @SerializedName("login_type") val loginType: Int? = null,
    @SerializedName("country_id") val countryId: Int? = null,
    val enrollment: String? = null,
    @SerializedName("brand_key") val brandKey: String? = null
)

/**
 * The code is a String so that leading zeros survive, e.g. "0042".
 */
data class CodeCheckRequest(val user: String, val code: String)

/** [token]: the key a verified code gives (register token, access key). */
data class CodeCheckResponse(val token: String)

/**
 * Sent by BackendApi.register together with the register token from a verified code.
 */
data class RegisterRequest(
    val email: String,
    val phone: String,
    val password: String,
    val name: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("birth_date") val birthDate: String,
    val gender: String,
    val nui: String?,
    @SerializedName("image_avatar") val imageAvatar: Int?
)

/**
 * Gson matches fields by name, so the order differs from LoginResponse without harm.
 */
data class RegisterResponse(@SerializedName("user_id") val userId: Long, val token: String)

data class PasswordResetRequest(val user: String, val code: String, val password: String)

data class PasswordChangeRequest(
    @SerializedName("current_password") val currentPassword: String,
    @SerializedName("new_password") val newPassword: String
)

/**
 * Every field but id may be null, so a profile with missing fields still parses.
 */
data class ProfileResponse(
    val id: Long,
    val email: String?,
    val phone: String?,
    @SerializedName("country_id") val countryId: Int?,
    val name: String?,
    @SerializedName("last_name") val lastName: String?,
    val gender: String?,
    @SerializedName("birth_date") val birthDate: String?,
    val avatar: String?
)
