package lambda

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** The return-to-HG screen: the signed-in user's contacts, and the password the backend checks before leaving the experience. */
class ReturnToHGViewModel : ViewModel() {
    data class UiState(
        val isLoading: Boolean = false,
        val isNetworkUnavailable: Boolean = false,
        val error: ErrorState? = null,
        val isSuccess: Boolean = false,
    )

    data class ProfileState(val profile: ProfileResponse? = null)

    private val repository = ReturnToHGRepository()
    private var userId: Long? = null

    val uiState = MutableLiveData<UiState>()
    val profile = MutableLiveData<ProfileState>()
    /** The typed password (the binding keeps it up to date) and whether it may be sent. */
    val password = MutableLiveData("")
    val submitEnabled = MutableLiveData(false)

    init {
        viewModelScope.launch {
            // A failed profile load is ignored and profile keeps no value.
            runCatching { repository.profile() }.onSuccess { profile.value = ProfileState(it) }
        }
    }

    fun setUserId(id: Long) {
        userId = id
    }

    /** Drops an earlier result so it is not shown again; the user id stays. */
    fun clear() {
        uiState.value = UiState()
    }

    fun brandColor(): String = SessionStore.brandColor()

    /**
     * Anything typed enables the submit button; there is no other rule.
     */
    fun isSubmitEnabled() = !password.value.isNullOrEmpty()

    fun updateSubmitState(enabled: Boolean) {
        submitEnabled.value = enabled
    }

    fun submit(email: String, password: String) {
        // Loading is set before the coroutine starts, so the screen shows it at once.
        uiState.value = UiState(isLoading = true)
        viewModelScope.launch {
            uiState.value = try {
                repository.checkPassword(email, password)
                UiState(isSuccess = true)
            } catch (e: Throwable) {
                val error = e.toErrorInfo()
                // Every failure ends in a state carrying its error. isNetworkUnavailable is set
                // only for NO_CONNECTION.
                UiState(isNetworkUnavailable = error.code == AppError.NO_CONNECTION, error = error)
            }
        }
    }
}
