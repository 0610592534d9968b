package lambda

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daltaza.presentation.ui.access.recoverpassword.viewmodel.RecoverPasswordViewModel
import kotlinx.coroutines.launch

/**
 * RecoverPasswordViewModel under the names of both ChangePasswordFragments: the new password and its confirmation
 * (the two fields it already watches), the reset with the verified code, then the sign-in with the new password.
 * The settings screens change the signed-in user's password instead: their layout's binding keeps the three fields
 * in [currentPassword], [newPassword] and [confirmPassword].
 */
@Suppress("UNCHECKED_CAST")
class ChangePasswordViewModel : RecoverPasswordViewModel() {
    /**
     * The error LiveData is built once, so errorEvent() gives the same instance on every call.
     */
    private val errorInfo = errorEvent.asErrorInfo()

    fun passwordWatcher() = userWatcher
    /**
     * Both confirmation names give the code watcher, the second field the recovery screen watches.
     */
    fun confirmWatcher() = codeWatcher
    fun confirmPasswordWatcher() = codeWatcher
    fun enabledState(): LiveData<Boolean> = submitEnabled
    fun submitEnabled(): LiveData<Boolean> = submitEnabled
    fun updateSubmitEnabled(enabled: Boolean) = setButtonEnabled(enabled)
    fun isValidPassword(password: String) = isPasswordValid(password)
    fun passwordsMatch(password: String, confirmPassword: String) = doPasswordsMatch(password, confirmPassword)
    fun requestPasswordReset(user: String, code: String, password: String) = resetPassword(user, code, password)
    /**
     * This still resets with a verified code; the settings change is the no-argument
     * changePassword().
     */
    fun changePassword(user: String, code: String, password: String) = resetPassword(user, code, password)
    /**
     * The casts only change the declared type and are unchecked.
     */
    fun resetResult() = resetResult as LiveData<Boolean?>
    fun changePasswordSuccess() = resetResult as LiveData<Boolean>
    fun errorEvent(): LiveData<ErrorInfo> = errorInfo
    fun errors() = errorEvent
    fun updateUserPassword(user: String, password: String) = signIn(user, password)
    fun login(user: String, password: String) = signIn(user, password)
    fun userResult() = loginResult as LiveData<User?>
    fun loggedUser() = loginResult as LiveData<User>

    /**
     * Bound by the settings layout; each starts as "" so a field is never null.
     */
    val currentPassword = MutableLiveData("")
    val newPassword = MutableLiveData("")
    val confirmPassword = MutableLiveData("")
    private val passwordChange = MutableLiveData<PasswordUpdateState>()

    private fun field(text: MutableLiveData<String>) = text.value.orEmpty()
    /**
     * All three are required; a field holding only spaces still counts as filled.
     */
    fun areFieldsFilled() = listOf(currentPassword, newPassword, confirmPassword).all { field(it).isNotEmpty() }
    fun isFormComplete() = areFieldsFilled()
    fun updateSaveEnabled(enabled: Boolean) = setButtonEnabled(enabled)
    /**
     * Only the new password's format is checked; the current one is sent as typed.
     */
    fun isPasswordFormatValid() = isPasswordValid(field(newPassword))
    fun doPasswordsMatch() = doPasswordsMatch(field(newPassword), field(confirmPassword))
    fun changePasswordState(): LiveData<PasswordUpdateState> = passwordChange
    fun getChangePasswordResult(): LiveData<PasswordUpdateState> = passwordChange

    fun changePassword() {
        // Loading is set before the launch so the screen reacts at once. LiveData.value must be
        // set on the main thread.
        passwordChange.value = PasswordUpdateState(isLoading = true)
        viewModelScope.launch {
            // Each run ends in exactly one success or error state.
            passwordChange.value = try {
                RecoverPasswordUseCase().changePassword(field(currentPassword), field(newPassword))
                PasswordUpdateState(success = true)
            } catch (error: Throwable) {
                // Any failure becomes an ErrorInfo through ErrorMapper.
                PasswordUpdateState(error = ErrorMapper.map(error))
            }
        }
    }
}

/** A settings password change: running, done ([success] = [data] = true) or failed. */
data class PasswordUpdateState(val isLoading: Boolean = false, val success: Boolean? = null, val error: ErrorInfo? = null) {
    /**
     * data mirrors success for callers that read it under that name.
     */
    val data get() = success
}
