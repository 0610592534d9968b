/*
 * Extends RecoverPasswordViewModel. The first group of functions re-exposes its digit watchers,
 * button state and cursor position, and the rest run the register code calls through
 * RegisterRepository. Each call runs in viewModelScope. Its reply goes to its own LiveData, and
 * any failure goes to the inherited errorEvent, which is read here as ErrorInfo.
 */
package lambda

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.daltaza.presentation.ui.access.recoverpassword.viewmodel.RecoverPasswordViewModel
import kotlinx.coroutines.launch

/** The register code screen: the code boxes of RecoverPasswordViewModel, with the register code's calls. */
class UserVerificationViewModel : RecoverPasswordViewModel() {
    private val repository = RegisterRepository()
    private val sent = MutableLiveData<Boolean>()
    private val verified = MutableLiveData<Boolean?>()
    private val key = MutableLiveData<String>()
    private val errorInfo = errorEvent.asErrorInfo()

    fun firstDigitWatcher() = digit1Watcher
    fun secondDigitWatcher() = digit2Watcher
    fun thirdDigitWatcher() = digit3Watcher
    fun fourthDigitWatcher() = digit4Watcher
    fun buttonEnabled() = buttonEnabled
    fun focusedDigit(): LiveData<Int> = cursorPosition
    fun codeSent(): LiveData<Boolean> = sent
    fun verificationResult(): LiveData<Boolean?> = verified
    fun accessKey(): LiveData<String> = key
    fun errorEvent(): LiveData<ErrorInfo> = errorInfo
    /**
     * Null is the value of verificationResult before any reply, and again after this reset.
     */
    fun resetVerification() = verified.setValue(null)

    fun requestCode(user: String, countryId: Int?, enrollment: String?, brandKey: String?) =
        launchCall { sent.value = repository.sendCode(user, countryId, enrollment, brandKey) }

    fun verifyCode(user: String, countryId: Int?, enrollment: String?, brandKey: String?, code: String) =
        launchCall { verified.value = repository.verifyCode(user, code, enrollment) }

    fun verifyRetrieveCode(user: String, loginType: Int, code: String) =
        launchCall { key.value = repository.verifyRetrieveCode(user, code) }

    private fun launchCall(call: suspend () -> Unit) {
        viewModelScope.launch {
            // Throwable is caught so that a failing call ends in the error event rather than in
            // the scope; that call's own LiveData keeps its last value.
            try { call() } catch (error: Throwable) { errorEvent.setValue(error) }
        }
    }
}
