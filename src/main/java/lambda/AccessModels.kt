package lambda

/** A user as the screens read it: a sign-in gives its id, the profile the rest. */
data class User(
    val id: Long,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
    val isEnabled: Boolean = true,
    val phone: String? = null,
    val phoneCode: Int? = null
) {
    /**
     * Returns the id property; it exists for callers that use the function form.
     */
    fun id() = id
}

/** A signed-in session: the user and the token the backend gave it. */
data class Session(val userId: Long, val token: String)

data class UserCheckRequest(val user: String)

/** [image]: the photo's bytes, Base64. */
data class AvatarRequest(val image: String)

data class AvatarResponse(val url: String)
