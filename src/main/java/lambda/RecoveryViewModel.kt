/*
 * Exposes RecoverPasswordViewModel's state under other names. Each accessor returns or calls the
 * parent's member, and the parent's Throwable error stream is turned into one-shot ErrorInfo
 * events.
 */
package lambda

import androidx.lifecycle.LiveData
import com.daltaza.presentation.ui.access.recoverpassword.viewmodel.RecoverPasswordViewModel

/** RecoverPasswordViewModel under the names of the main graph's CodeVerificationFragment. */
class RecoveryViewModel : RecoverPasswordViewModel() {
    /**
     * Subscribes at construction. Each Throwable the parent posts is mapped by ErrorMapper and
     * delivered once.
     */
    private val errorData = errorEvent.asErrorInfo()

    fun codeWatcher1() = digit1Watcher
    fun codeWatcher2() = digit2Watcher
    fun codeWatcher3() = digit3Watcher
    fun codeWatcher4() = digit4Watcher
    fun codeComplete(): LiveData<Boolean> = validationResult
    fun setContinueEnabled(enabled: Boolean) = setButtonEnabled(enabled)
    fun focusPosition(): LiveData<Int> = cursorPosition
    fun requestCode(user: String, loginType: Int) = verifyBiometric(user, loginType)

    /**
     * The parent's LiveData is cast without a runtime check, and its values are read as Booleans.
     */
    @Suppress("UNCHECKED_CAST")
    fun codeSent() = biometricEnabledState as LiveData<Boolean>

    @Suppress("UNCHECKED_CAST")
    fun codeVerified() = messageState as LiveData<Boolean>
    fun errors(): LiveData<ErrorData> = errorData
}

/** These errors as the records of their dialogs, each delivered once. */
fun LiveData<Throwable>.asErrorInfo() =
    SingleLiveEvent<ErrorInfo>().also { out -> observeForever { out.setValue(ErrorMapper.map(it)) } }
