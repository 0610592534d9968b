/*
 * Drives a password recovery screen. Four text watchers write one digit each into a shared
 * four-slot buffer, revalidate the trimmed code and toggle the submit button. Two further watchers
 * keep the user and code text for a combined submit check. Suspending calls are launched in
 * viewModelScope to verify the code, reset the password, sign in, and check or enroll biometrics.
 * Their results go out through LiveData fields, and failures go out through single-shot events.
 */
package com.daltaza.presentation.ui.access.recoverpassword.viewmodel

import android.text.Editable
import android.text.TextWatcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import lambda.EnrollBiometricUseCase
import lambda.GetAndroidIdUseCase
import lambda.IsBiometricEnableUseCase
import lambda.RecoverPasswordUseCase
import lambda.SessionHolder
import lambda.SignInUseCase
import lambda.SingleLiveEvent

/**
 * Each use case has a default instance in the constructor, so callers can pass in their own while
 * the rest of the class stays unchanged.
 */
open class RecoverPasswordViewModel(
    private val isBiometricEnableUseCase: IsBiometricEnableUseCase = IsBiometricEnableUseCase(),
    private val enrollBiometricUseCase: EnrollBiometricUseCase = EnrollBiometricUseCase(),
    private val getAndroidIdUseCase: GetAndroidIdUseCase = GetAndroidIdUseCase()
) : ViewModel() {

    /**
     * One instance serves both the local checks (code, fields, password rules) and the suspending
     * calls verifyCode, resetPassword and sendCode.
     */
    private val passwordValidator = RecoverPasswordUseCase()

    private val _buttonEnabled = MutableLiveData<Boolean>()

    val buttonEnabled: LiveData<Boolean> get() = _buttonEnabled

    /**
     * Set only by verifyBiometric, and set to null when SessionHolder has no token.
     */
    val biometricEnabledState: MutableLiveData<Boolean?> = MutableLiveData()

    /**
     * Starts as null, meaning no message to show; verifyCode fills it and clearMessage puts it
     * back to null.
     */
    private val _messageState = MutableLiveData<Boolean?>(null)

    val messageState: LiveData<Boolean?> get() = _messageState

    private val authRepository = SignInUseCase()

    val validationResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Holds the 1-based index of the digit field that should take focus next. For example, typing
     * into field 1 sets it to 2, and field 4 keeps it at 4.
     */
    val cursorPosition: MutableLiveData<Int> = MutableLiveData()

    // Holds the four digits of the recovery code, one per input field; it starts as four blanks,
    // so each field writes its own position whatever order the fields are typed in.
    val codeBuffer: StringBuffer = StringBuffer("    ")

    /**
     * Holds whatever resetPassword returns, untyped, for the view to interpret.
     */
    val resetResult: MutableLiveData<Any?> = MutableLiveData()

    /**
     * Holds whatever the sign-in use case returns, untyped.
     */
    val loginResult: MutableLiveData<Any?> = MutableLiveData()

    /**
     * Owns slot 0 of codeBuffer; the other three watchers repeat this pattern for slots 1, 2 and
     * 3.
     */
    val digit1Watcher: TextWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val digit: String = s.toString()
            val first: String
                    
            // The buffer always holds four characters, so each field's replace stays in range.
            try {
                
                // Clearing the field writes a space rather than removing a character, so the
                // buffer keeps length four and the other slots stay in place.
                if (digit == "") {
                    first = " "
                } else { cursorPosition.setValue(2) ; first = digit }
                
                // Example: buffer "    " and typed "7" gives "7   ", and trim() passes "7" to
                // isCodeValid. A gap in the middle, such as "12 4", survives trim().
                codeBuffer.replace(0, 1, first)
                
                validationResult.setValue(passwordValidator.isCodeValid(codeBuffer.toString().trim()))
                
                // Reads back the value just set; the null check only matters if isCodeValid can
                // return null.
                validationResult.getValue().also { isValid -> 
                    isValid?.let(::setButtonEnabled)
                }
            }
            
            catch (_: StringIndexOutOfBoundsException) { }
        }

        // Fires before any edit. When the field starts empty, it points at the previous field
        // (field 1 stays at 1). On typing, afterTextChanged then overwrites this with the next
        // index.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            if (s.length == 0) { cursorPosition.setValue(1) }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    }

    val digit2Watcher: TextWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {

            val digit: String = s.toString()
            val second: String

            try {

                if (digit == "") {
                    second = " "
                } else {
                    cursorPosition.setValue(3)
                    second = digit
                }

                // Slot 1 of the buffer; focus moves to field 3 when a digit arrives.
                codeBuffer.replace(1, 2, second)

                validationResult.setValue(
                    passwordValidator.isCodeValid(codeBuffer.toString().trim())
                )

                validationResult.getValue().also { isValid ->
                    isValid?.let(::setButtonEnabled)
                }

            } catch (_: StringIndexOutOfBoundsException) { }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Field 2 is empty before the edit, so it points back to field 1.
            if (s.length == 0) { cursorPosition.setValue(1) }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    }

    val digit3Watcher: TextWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {

            val digit: String = s.toString()
            val third: String

            try {

                if (digit == "") {
                    third = " "
                } else {
                    cursorPosition.setValue(4)
                    third = digit
                }

                // Slot 2 of the buffer; focus moves to field 4.
                codeBuffer.replace(2, 3, third)

                validationResult.setValue(
                    passwordValidator.isCodeValid(codeBuffer.toString().trim())
                )

                validationResult.getValue().also { isValid ->
                    isValid?.let(::setButtonEnabled)
                }

            } catch (_: StringIndexOutOfBoundsException) { }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Points back to field 2 when this field starts empty.
            if (s.length == 0) { cursorPosition.setValue(2) }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    }

    val digit4Watcher: TextWatcher = object: TextWatcher {
        override fun afterTextChanged(s: Editable) {

            val digit: String = s.toString()
            val fourth: String

            try {

                if (digit == "") {
                    fourth = " "
                } else {
                    // The last field has no next field, so focus stays on 4.
                    cursorPosition.setValue(4)
                    fourth = digit
                }

                // Slot 3, the last position in the four-character buffer.
                codeBuffer.replace(3, 4, fourth)

                validationResult.setValue(
                    passwordValidator.isCodeValid(codeBuffer.toString().trim())
                )

                validationResult.getValue().also { isValid ->
                    isValid?.let(::setButtonEnabled)
                }

            } catch (_: StringIndexOutOfBoundsException) { }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Points back to field 3 when this field starts empty.
            if (s.length == 0) { cursorPosition.setValue(3) }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    }

    /**
     * Recomputed by both userWatcher and codeWatcher from the latest values of both inputs, so
     * editing either field re-evaluates the pair.
     */
    val submitEnabled: MutableLiveData<Boolean> = MutableLiveData()

    var inputUser: String = ""

    var inputCode: String = ""

    /**
     * Runs in onTextChanged, so inputUser is already current when areFieldsValid runs.
     */
    val userWatcher = object: TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        // A null s becomes the text "null" through toString(), not an empty string.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            inputUser = s.toString()
            submitEnabled.setValue(passwordValidator.areFieldsValid(inputUser, inputCode))
        }

        override fun afterTextChanged(s: Editable?) { }
    }

    val codeWatcher = object: TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Same null-to-"null" conversion as userWatcher applies here.
            inputCode = s.toString()
            submitEnabled.setValue(passwordValidator.areFieldsValid(inputUser, inputCode))
        }

        override fun afterTextChanged(s: Editable?) { }
    }

    /**
     * Receives failures from signIn, verifyBiometric, verifyCode and resetPassword; the biometric
     * availability and enrollment calls report false instead.
     */
    val errorEvent: SingleLiveEvent<Throwable> = SingleLiveEvent()

    val biometricEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    val emptyCheckEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    /**
     * On success the result replaces loginResult; on failure loginResult keeps its old value and
     * only errorEvent fires.
     */
    fun signIn(user: String, password: String) {
        viewModelScope.launch {
            try { loginResult.setValue(authRepository.execute(user, password)) }
            catch (error: Throwable) { errorEvent.setValue(error) }
        }
    }

    /**
     * Sends the code only when SessionHolder has a token. Without one, biometricEnabledState
     * becomes null and sendCode is not called.
     */
    fun verifyBiometric(user: String, code: Int) {
        viewModelScope.launch {
            try {
                val tokenClaims: String? = SessionHolder.getToken()
                biometricEnabledState.setValue(tokenClaims?.let { passwordValidator.sendCode(user, code, tokenClaims) })
            } catch (error: Throwable) {
                errorEvent.setValue(error)
            }
        }
    }

    /**
     * Called from each digit watcher after validation, and open to callers for setting the button
     * state directly.
     */
    fun setButtonEnabled(enabled: Boolean) {
        _buttonEnabled.setValue(enabled)
    }

    /**
     * Any exception becomes false, so observers can't tell a failure apart from biometrics being
     * unavailable.
     */
    fun checkBiometricAvailability() {
        viewModelScope.launch {
            try {
                biometricEvent.setValue(isBiometricEnableUseCase.execute())
            } catch (_: Throwable) {
                biometricEvent.setValue(false)
            }
        }
    }

    fun isPasswordValid(password: String): Boolean = passwordValidator.isPasswordValid(password)

    fun doPasswordsMatch(password: String, confirmPassword: String): Boolean = passwordValidator.doPasswordsMatch(password, confirmPassword)

    /**
     * Uses postValue, unlike the other calls. The value reaches observers in a later main-thread
     * pass, so a clearMessage made right after can be overwritten by this post.
     */
    fun verifyCode(user: String, code: String) {
        viewModelScope.launch {
            try { _messageState.postValue(passwordValidator.verifyCode(user, code)) }
            catch (error: Throwable) { errorEvent.setValue(error) }
        }
    }

    /**
     * resetResult changes only on success; errors go to errorEvent.
     */
    fun resetPassword(user: String, code: String, password: String) {
        viewModelScope.launch {
            try {
                resetResult.setValue(
                    passwordValidator.resetPassword(
                        user,
                        code,
                        password
                    )
                )
            } catch (error: Throwable) { errorEvent.setValue(error) }
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun clearMessage() {
        _messageState.setValue(null)
    }

    /**
     * Enrolls using the value from getAndroidIdUseCase and emits true when the result is empty. A
     * non-empty result and a thrown exception both emit false.
     */
    fun enrollBiometric() {
        viewModelScope.launch {
            try {
                emptyCheckEvent.setValue(
                    enrollBiometricUseCase.execute(
                        getAndroidIdUseCase.execute()
                    ).isEmpty()
                )
            }
            catch (_: Throwable) { emptyCheckEvent.setValue(false) }
        }
    }
}
