package lambda

import com.daltaza.R
import com.daltaza.application.Application
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The pages the settings screen links to outside the app. */
enum class ExternalApp(val url: Int) {
    /**
     * url holds a string resource id, resolved at call time.
     */
    FACEBOOK_APP(R.string.profile_facebook_url),
    INSTAGRAM_APP(R.string.profile_instagram_url),
    YOUTUBE_APP(R.string.profile_youtube_url),
    PLAY_STORE_APP(R.string.profile_store_url)
}

typealias SocialApp = ExternalApp

class ExternalAppResolver {
    fun resolve(app: ExternalApp): String = Application.instanceV2.getString(app.url)
}

// The settings screen's states; `error` is what the error dialog shows.
data class AvatarUploadState(val isLoading: Boolean = false, val success: Boolean = false, val error: ErrorInfo? = null) {
    val isSuccess get() = success
}

data class DeleteAccountState(val loading: Boolean = false, val success: Boolean = false, val error: ErrorInfo? = null) {
    val isLoading get() = loading
    /**
     * Null unless success, never false, so data != null means the account step succeeded.
     */
    val data get() = success.takeIf { it }
}


data class ProfileUpdateState(val isLoading: Boolean = false, val data: Any? = null, val error: ErrorInfo? = null) {
    /**
     * Any non-null data counts as success.
     */
    val isSuccess get() = data != null
}

data class PasswordChangeState(val isLoading: Boolean = false, val data: Any? = null, val error: ErrorInfo? = null)

typealias SecurityState = AvatarUploadState
typealias AccountState = DeleteAccountState
typealias PushState = ProfileUpdateState

/** The rules of a new password, and the change of the signed-in user's password. */
class CredentialValidator {
    fun isValid(password: String) = followsPasswordRule(password)

    fun matches(password: String, confirmPassword: String) = password == confirmPassword

    /** The confirmation matches the new password, which differs from the current one. */
    fun matchesAll(current: String, confirm: String, new: String) = confirm == new && new != current

    fun change(current: String, new: String): Flow<Unit> = flow {
        // Emits once the backend accepts the change. A failure throws into the flow.
        emit(callBackend { changePassword(PasswordChangeRequest(current, new)) })
    }
}
