package lambda

import androidx.lifecycle.LiveData
import com.daltaza.presentation.ui.access.recoverpassword.viewmodel.RecoverPasswordViewModel

/**
 * RecoverPasswordViewModel under the names of both ChangePasswordFragments: the new password and its confirmation
 * (the two fields it already watches), the reset with the verified code, then the sign-in with the new password.
 */
@Suppress("UNCHECKED_CAST")
class ChangePasswordViewModel : RecoverPasswordViewModel() {
    private val errorInfo = errorEvent.asErrorInfo()

    fun passwordWatcher() = userWatcher
    fun confirmWatcher() = codeWatcher
    fun confirmPasswordWatcher() = codeWatcher
    fun enabledState(): LiveData<Boolean> = submitEnabled
    fun submitEnabled(): LiveData<Boolean> = submitEnabled
    fun updateSubmitEnabled(enabled: Boolean) = setButtonEnabled(enabled)
    fun isValidPassword(password: String) = isPasswordValid(password)
    fun passwordsMatch(password: String, confirmPassword: String) = doPasswordsMatch(password, confirmPassword)
    fun requestPasswordReset(user: String, code: String, password: String) = resetPassword(user, code, password)
    fun changePassword(user: String, code: String, password: String) = resetPassword(user, code, password)
    fun resetResult() = resetResult as LiveData<Boolean?>
    fun changePasswordSuccess() = resetResult as LiveData<Boolean>
    fun errorEvent(): LiveData<ErrorInfo> = errorInfo
    fun errors() = errorEvent
    fun updateUserPassword(user: String, password: String) = signIn(user, password)
    fun login(user: String, password: String) = signIn(user, password)
    fun userResult() = loginResult as LiveData<User?>
    fun loggedUser() = loginResult as LiveData<User>
}
