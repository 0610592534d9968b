/*
 * Exposes RecoverPasswordViewModel's digit watchers, cursor position, button state and
 * code-sending call under the names the code verification screen uses.
 */
package lambda

import androidx.lifecycle.LiveData
import com.daltaza.presentation.ui.access.recoverpassword.viewmodel.RecoverPasswordViewModel

/** RecoverPasswordViewModel under the names of the access flow's CodeVerificationFragment. */
class CodeVerificationViewModel : RecoverPasswordViewModel() {
    fun firstCodeWatcher() = digit1Watcher
    fun secondCodeWatcher() = digit2Watcher
    fun thirdCodeWatcher() = digit3Watcher
    fun fourthCodeWatcher() = digit4Watcher
    fun isCodeComplete(): LiveData<Boolean> = validationResult
    fun setCodeComplete(complete: Boolean) = setButtonEnabled(complete)
    fun focusPosition(): LiveData<Int> = cursorPosition
    /**
     * Sending the code delegates to the inherited verifyBiometric with the user and login type.
     */
    fun sendCode(user: String, loginType: Int) = verifyBiometric(user, loginType)

    @Suppress("UNCHECKED_CAST")
    fun codeSent() = biometricEnabledState as LiveData<Boolean>
    fun codeVerified() = messageState
    fun resetVerification() = clearMessage()
    fun errors() = errorEvent
}
